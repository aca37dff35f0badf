/*
 * Connection to the audio cache service. On connect it stores the service, sets cacheFlagUnused
 * and asks the service to load the cache data file. On disconnect it clears the flag and cancels
 * the cache sync task.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41662CacheConnection implements ServiceConnection
{
    /*
     * METHODS
     */

    Radio41662CacheConnection(Radio41662 inRadio)
    {
        radio = inRadio;
    }

    public void onServiceConnected(ComponentName comp, IBinder binder)
    {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheFlagUnused = true;

        radio.audioCacheService.requestLoad("Radio41662_cache.dat");
    }

    public void onServiceDisconnected(ComponentName comp)
    {
        radio.cacheFlagUnused = false;

        // The sync task is cancelled when the cache service goes away.
        radio.cancelCacheSyncTask();
    }

    /*
     * FIELDS
     */

    final Radio41662 radio;
}
