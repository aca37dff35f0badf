package com.mivorio.dev315366.app300122;

/** How a playlist's expandable entries are expanded: automatically, when the playlist is built. */
enum ExpandMode { AUTOMATIC }
