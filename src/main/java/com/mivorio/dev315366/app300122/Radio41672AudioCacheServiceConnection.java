package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound cache service, with serviceRunning as its flag, and loads this section's own
 * cache file as soon as the service is there.
 */
final class Radio41672AudioCacheServiceConnection implements ServiceConnection {
    final Radio41672 radio;

    Radio41672AudioCacheServiceConnection(Radio41672 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.serviceRunning = true;
        radio.audioCacheService.requestLoad("Radio41672_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceRunning = false;
        radio.audioCacheService = null;
    }
}
