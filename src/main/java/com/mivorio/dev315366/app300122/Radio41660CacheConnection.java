/*
 * Binding callbacks for the cache service: on connect it stores the service, marks it bound and
 * asks it to load the named cache file; on disconnect it clears the flag and stops the cache
 * refresh.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.os.IBinder;

final class Radio41660CacheConnection
            implements android.content.ServiceConnection
{

    final com.mivorio.dev315366.app300122.Radio41660 radio;

    Radio41660CacheConnection(com.mivorio.dev315366.app300122.Radio41660 obj)
    {
        radio = obj;
    }

    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The cast assumes a ServiceBinder wrapping an AudioCacheService; any other binder throws
        // ClassCastException.
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        radio.cacheService.requestLoad("Radio41660_cache.dat");
    }

    public void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheServiceBound = false;
        radio.stopCacheRefresh();
    }
}
