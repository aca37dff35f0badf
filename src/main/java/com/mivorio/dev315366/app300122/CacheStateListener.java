/*
 * Callback that receives a cache entry key and its new CacheState.
 */
package com.mivorio.dev315366.app300122;

public interface CacheStateListener {
    void onStateChanged(String str, CacheState cacheState);
}
