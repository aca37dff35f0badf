package com.mivorio.dev315366.app300122;

/** Who moves a playlist on: the user (MANUAL) or the end of a track (AUTOMATIC). */
enum AdvanceMode { MANUAL, AUTOMATIC }
