package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection callbacks for the audio cache service.
 */

final class Radio41673CacheServiceConnection implements ServiceConnection
{
    final Radio41673 radio;

    Radio41673CacheServiceConnection(final Radio41673 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder b) {
        // The binder must be a ServiceBinder, as on the player connection.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder) b).getService();
        radio.serviceActive = true;
        // The cache file name is per activity class, so each one loads its own cache.
        radio.audioCacheService.loadCache("Radio41673_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // serviceActive is reset and the reference to the gone service dropped.
        radio.serviceActive = false;
        radio.audioCacheService = null;
    }
}
