package com.mivorio.dev315366.app300122;

/**
 * The state of one cached track: its download (QUEUED to DOWNLOADED, CANCELLED or ERROR; READY once
 * settled) and, for the screen's list, its playback (PLAYING, STREAMING, PAUSED, STOPPED).
 */
public enum CacheState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED
}
