/*
 * Runnable that releases a MediaPlayer on whichever thread runs it, then drops its reference, so a
 * second run does nothing.
 */
package com.mivorio.dev315366.app300122;

import android.media.MediaPlayer;

final class PlayerReleaser implements Runnable {

    private MediaPlayer player;

    PlayerReleaser(MediaPlayer mediaPlayer) {
        this.player = mediaPlayer;
    }

    @Override
    public final void run() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }
}
