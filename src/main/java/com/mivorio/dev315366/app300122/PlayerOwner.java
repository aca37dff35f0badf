/*
 * Holds one MediaPlayerWrapper, fixed when the owner is constructed.
 */
package com.mivorio.dev315366.app300122;

public final class PlayerOwner {

    final MediaPlayerWrapper wrapper;

    public PlayerOwner(MediaPlayerWrapper mediaPlayerWrapper) {
        this.wrapper = mediaPlayerWrapper;
    }
}
