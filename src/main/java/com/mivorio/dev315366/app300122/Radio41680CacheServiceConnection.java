/*
 * Tracks the cache service binding. On connect it stores the AudioCacheService, sets
 * cacheServiceConnected and asks it to load this activity's cache file. On disconnect it clears
 * both the flag and the reference, so readers see null.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41680CacheServiceConnection implements ServiceConnection {
    final Radio41680 owner;

    Radio41680CacheServiceConnection(Radio41680 radio) {
        owner = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        owner.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        owner.cacheServiceConnected = true;
        // The file name ties the loaded cache data to this activity.
        owner.audioCacheService.requestLoad("Radio41680_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.cacheServiceConnected = false;
        owner.audioCacheService = null;
    }
}
