package com.mivorio.dev315366.app300122;

/** The order in which a playlist advances: as listed, or shuffled. */
enum PlaylistMode { SEQUENTIAL, SHUFFLE }
