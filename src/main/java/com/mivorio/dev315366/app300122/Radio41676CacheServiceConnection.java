/*
 * Tracks the binding to the audio cache service. On connect it stores the service, sets
 * `serviceBound` and asks the service to load "Radio41676_cache.dat". On disconnect it clears
 * `serviceBound` and cancels any running cache sync.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41676CacheServiceConnection implements ServiceConnection {
    final Radio41676 radio;

    Radio41676CacheServiceConnection(final Radio41676 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
        radio.audioCacheService = (AudioCacheService) (((ServiceBinder) iBinder).getService());
        radio.serviceBound = true;
        radio.audioCacheService.requestLoad("Radio41676_cache.dat");
    }

    @Override
    public void onServiceDisconnected(final ComponentName componentName) {
        radio.serviceBound = false;
        radio.cancelCacheSyncTask();
    }
}
