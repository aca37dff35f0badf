/*
 * Relays the player's completion event to the wrapper. It sets PLAYBACK_COMPLETED first, so the
 * wrapper's optional completion listener, called with the same player, already sees the new state.
 */
package com.mivorio.dev315366.app300122;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {

    final MediaPlayerWrapper wrapper;

    CompletionForwarder(MediaPlayerWrapper mediaPlayerWrapper) {
        this.wrapper = mediaPlayerWrapper;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.wrapper.setState(PlayerState.PLAYBACK_COMPLETED);
        if (this.wrapper.onCompletionListener != null) {
            this.wrapper.onCompletionListener.onCompletion(mediaPlayer);
        }
    }
}
