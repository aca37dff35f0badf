package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41667CacheServiceConnection implements ServiceConnection {

    final Radio41667 radio;

    Radio41667CacheServiceConnection(Radio41667 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The file name carries this class's name, which keeps its cache apart from the other
        // radio classes' caches.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheEnabled = true;
        radio.cacheService.requestLoad("Radio41667_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheEnabled = false;
        radio.cacheService = null;
    }
}
