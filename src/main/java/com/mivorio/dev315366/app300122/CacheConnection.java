package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound AudioCacheService for Radio41668 and has it load this screen's own cache file.
 */
final class CacheConnection implements ServiceConnection {
    final Radio41668 radio;

    CacheConnection(Radio41668 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.audioCacheService.requestLoad("Radio41668_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.audioCacheService = null;
    }
}
