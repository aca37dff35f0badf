/*
 * Binds Radio41678 to an audio cache service. On connect it stores the service, sets serviceReady
 * and requests Radio41678_cache.dat; on disconnect both are cleared.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheConnection implements ServiceConnection {
    private final Radio41678 radio;

    SecondaryCacheConnection(Radio41678 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder or this cast throws.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();

        radio.serviceReady = true;

        radio.audioCacheService.requestLoad("Radio41678_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        radio.serviceReady = false;

        radio.audioCacheService = null;
    }
}
