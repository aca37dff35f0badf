/*
 * Stores the cache service and sets the bound flag on connect, then loads this screen's cache file
 * right away while the reference is known to be set. On disconnect, it clears the flag and cancels
 * the cache sync task.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection callbacks for the audio cache service.
 */

final class Radio41675CacheServiceConnection implements ServiceConnection
{
    final Radio41675 radio;

    Radio41675CacheServiceConnection(final Radio41675 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder b) {
        radio.cacheService = (AudioCacheService)((ServiceBinder) b).getService();
        radio.cacheServiceBound = true;
        radio.cacheService.loadCache("Radio41675_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Only cacheServiceBound is reset; cacheService still holds the old reference.
        radio.cacheServiceBound = false;
        radio.cancelCacheSyncTask();
    }
}
