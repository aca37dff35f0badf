/*
 * Handles binding to the cache service. On connect it stores the service, sets expandPending and
 * loads the screen's cache file. On disconnect it clears the flag and resets the radio's cache
 * state.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41670CacheServiceConnection implements ServiceConnection {
    final Radio41670 radio;

    Radio41670CacheServiceConnection(Radio41670 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.cacheService = (AudioCacheService) ((SoundboardBinder) service).getService();
        this.radio.expandPending = true;
        // Must follow the assignment of cacheService, because the call is made through that field.
        this.radio.cacheService.loadFrom("Radio41670_cache.dat");
        Radio41670.getSavedPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.expandPending = false;
        Radio41670.resetCacheState(this.radio);
        Radio41670.getSavedPosition();
    }
}
