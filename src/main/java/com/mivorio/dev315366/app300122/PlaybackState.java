package com.mivorio.dev315366.app300122;

/**
 * The playback service's state. It is broadcast by name (Radio41679$AudioServiceReceiver reads it
 * back with valueOf), so the constant names are part of the broadcast.
 */
enum PlaybackState { Preparing, Stopped, Playing, Paused }
