/*
 * Receives the bound audio cache service for a Radio41666 activity. It stores the service, sets
 * serviceReady and asks the service to load a cache file named after this activity. Disconnection
 * clears both the flag and the reference.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41666CacheServiceConnection implements ServiceConnection {

	final Radio41666 radio;
	
	Radio41666CacheServiceConnection(Radio41666 radio) {
		
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {

		ServiceBinder<AudioCacheService> b = (ServiceBinder<AudioCacheService>)service;
		this.radio.audioCacheService = b.getService();

		this.radio.serviceReady = true;
		
		this.radio.audioCacheService.loadCache("Radio41666_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		
		this.radio.serviceReady = false;
		this.radio.audioCacheService = null;
	}
}
