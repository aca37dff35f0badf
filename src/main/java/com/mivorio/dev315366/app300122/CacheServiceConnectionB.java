package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection callbacks for the audio cache service.
 */

final class CacheServiceConnectionB implements ServiceConnection
{
    final Radio41675 radio;

    CacheServiceConnectionB(final Radio41675 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder b) {
        // The binder must be a ServiceBinder, as on the player connection.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder) b).getService();
        radio.serviceActive = true;
        // The cache file name is per activity class, so each one loads its own cache.
        radio.audioCacheService.loadCache("Radio41675_cache.dat");

        Radio41675.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Only serviceActive is reset; audioCacheService still holds the old reference.
        radio.serviceActive = false;
        Radio41675.onCacheDisconnected(radio);

        Radio41675.defaultRepeatMode();
    }
}
