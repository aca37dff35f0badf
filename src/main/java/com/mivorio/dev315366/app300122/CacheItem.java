package com.mivorio.dev315366.app300122;

import java.io.Serializable;

/**
 * One entry of an AudioCacheMap: its state, priority, whether its file is complete (available) and
 * the file's local path.
 */
public class CacheItem implements Serializable {
    private static final CacheItem EMPTY = new CacheItem();
    CacheState state = CacheState.NONE;
    int priority;
    boolean available;
    String path = "";

    static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return state;
    }

    public boolean isDownloading() {
        return state == CacheState.DOWNLOADING;
    }
}
