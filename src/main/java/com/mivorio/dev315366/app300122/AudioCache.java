/*
 * Contract for a keyed store of cached audio entries, each with a state, local path, file name,
 * URL, availability flag and priority, which also accepts CacheStateListener registrations.
 */
package com.mivorio.dev315366.app300122;

public interface AudioCache {
    void addListener(CacheStateListener listener);

    CacheItem getItem(String key);

    String getLocalPath(String key);

    String getFileName(String key);

    String getRootPath();

    CacheState getState(String key);

    String getUrl(String key);

    boolean hasItem(String key);

    boolean isPending(String key);

    void putItem(String key, int value, CacheState state);

    void setAvailable(String key, boolean value);

    void setItem(String key, CacheState state);

    void setPath(String key, String value);

    void setPriority(String key, int value);
}
