/*
 * Receives the bound audio cache service for a Radio41665 activity. It stores the service on the
 * activity, sets serviceReady and asks the service to load a cache file named after this activity.
 * Disconnection clears both the flag and the reference.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41665CacheServiceConnection implements ServiceConnection {
	final Radio41665 radio;
	
	Radio41665CacheServiceConnection(Radio41665 r)
	{
		radio = r;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
		ServiceBinder binder = (ServiceBinder) serviceBinder;
		radio.audioCacheService = (AudioCacheService) binder.getService();
		radio.serviceReady = true;
		radio.audioCacheService.loadCache("Radio41665_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		radio.serviceReady = false;
		radio.audioCacheService = null;
	}
}
