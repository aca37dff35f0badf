package com.mivorio.dev315366.app300122;

/**
 * The order in which a playlist advances: as listed, or shuffled. RANDOM is named by the sections'
 * order table (OrderSwitchMap); no screen sets it, and a playlist in it advances as listed.
 */
enum PlaylistMode { SEQUENTIAL, SHUFFLE, RANDOM }
