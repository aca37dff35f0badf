/*
 * Tracks the cache-service binding. It stores the service and sets the bound flag on connect, then
 * loads the cache file, and clears both on disconnect.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41669CacheServiceConnection implements ServiceConnection {
    final Radio41669 radio;

    Radio41669CacheServiceConnection(Radio41669 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.cacheServiceBound = true;
        // The cache file is loaded on every connect, including a reconnect after a disconnect.
        this.radio.audioCacheService.loadCache("Radio41669_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The bound flag is cleared before the service is let go.
        this.radio.cacheServiceBound = false;
        this.radio.audioCacheService = null;
    }
}
