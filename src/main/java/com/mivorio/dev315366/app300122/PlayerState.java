/*
 * States MediaPlayerWrapper moves through, from IDLE to RELEASED, including ERROR.
 */
package com.mivorio.dev315366.app300122;

public enum PlayerState {
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASING,
    RELEASED
}
