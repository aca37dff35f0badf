/*
 * Relays the player's prepared event. It marks the wrapper PREPARED before calling its optional
 * prepared listener, so that listener already sees the updated state.
 */
package com.mivorio.dev315366.app300122;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {

    final MediaPlayerWrapper wrapper;

    PreparedForwarder(MediaPlayerWrapper mediaPlayerWrapper) {
        this.wrapper = mediaPlayerWrapper;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.wrapper.setState(PlayerState.PREPARED);
        if (this.wrapper.onPreparedListener != null) {
            this.wrapper.onPreparedListener.onPrepared(mediaPlayer);
        }
    }
}
