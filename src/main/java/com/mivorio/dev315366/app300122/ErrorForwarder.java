/*
 * Relays player errors to the wrapper. It sets the wrapper to ERROR, then returns the answer of
 * the wrapper's error listener if one is set.
 */
package com.mivorio.dev315366.app300122;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {

    final MediaPlayerWrapper wrapper;

    ErrorForwarder(MediaPlayerWrapper mediaPlayerWrapper) {
        this.wrapper = mediaPlayerWrapper;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        this.wrapper.setState(PlayerState.ERROR);
        if (this.wrapper.onErrorListener != null) {
            return this.wrapper.onErrorListener.onError(mediaPlayer, i, i2);
        }
        // Returning false makes MediaPlayer call its completion listener next, so
        // CompletionForwarder then moves the state to PLAYBACK_COMPLETED.
        return false;
    }
}
