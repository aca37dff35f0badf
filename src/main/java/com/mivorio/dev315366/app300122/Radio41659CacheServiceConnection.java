package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.os.IBinder;

final class Radio41659CacheServiceConnection
            implements android.content.ServiceConnection
{

    final com.mivorio.dev315366.app300122.Radio41659 radio;

    Radio41659CacheServiceConnection(com.mivorio.dev315366.app300122.Radio41659 obj)
    {
        radio = obj;
    }

    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The file name carries this class's name, which keeps its cache apart from the other
        // radio classes' caches.
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.serviceReady = true;
        radio.cacheService.requestLoad("Radio41659_cache.dat");
    }

    public void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceReady = false;
        radio.cacheService = null;
    }
}
