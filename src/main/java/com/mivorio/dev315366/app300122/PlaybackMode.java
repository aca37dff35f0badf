/*
 * Package-private enum with two constants, STREAM and DOWNLOAD_AND_PLAY, and no fields.
 */
package com.mivorio.dev315366.app300122;

enum PlaybackMode {
    STREAM,
    DOWNLOAD_AND_PLAY
}
