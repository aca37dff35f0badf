package com.mivorio.dev315366.app300122;

/** What a playlist does at a track's end: go on and stop at the end, repeat the track, or wrap. */
enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }
