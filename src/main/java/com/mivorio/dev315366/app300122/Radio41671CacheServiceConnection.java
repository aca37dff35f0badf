/*
 * Tracks the binding to the cache service. On connect it stores the service, sets cacheBound and
 * loads the screen's cache file. On disconnect it clears both, so later code sees a null service.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41671CacheServiceConnection implements ServiceConnection {
    final Radio41671 radio;

    Radio41671CacheServiceConnection(Radio41671 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.cacheBound = true;
        this.radio.audioCacheService.loadCache("Radio41671_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.cacheBound = false;
        this.radio.audioCacheService = null;
    }
}
