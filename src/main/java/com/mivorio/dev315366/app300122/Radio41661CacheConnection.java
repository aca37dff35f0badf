/*
 * Hands the bound cache service to Radio41661, marks it connected and asks it to load this class's
 * own cache file. When the service disconnects, the connected flag is cleared and the screen's
 * sync task is cancelled.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41661CacheConnection implements ServiceConnection
{
    /*
     * METHODS
     */

    Radio41661CacheConnection(Radio41661 inRadio)
    {
        radio = inRadio;
    }

    public void onServiceConnected(ComponentName comp, IBinder binder)
    {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheConnected = true;

        radio.cacheService.requestLoad("Radio41661_cache.dat");
    }

    public void onServiceDisconnected(ComponentName comp)
    {
        radio.cacheConnected = false;

        radio.cancelCacheSyncTask();
    }

    /*
     * FIELDS
     */

    final Radio41661 radio;
}
