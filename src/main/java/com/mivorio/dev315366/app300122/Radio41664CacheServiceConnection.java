/*
 * Receives the bound audio cache service for a Radio41664 activity. It stores the service on the
 * activity, sets cacheEnabled and asks the service to load a cache file named after this activity.
 * Disconnection clears the flag and drops the reference.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41664CacheServiceConnection implements ServiceConnection {
	final Radio41664 radio;
	
	Radio41664CacheServiceConnection(Radio41664 r)
	{
		radio = r;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
		ServiceBinder binder = (ServiceBinder) serviceBinder;
		radio.audioCacheService = (AudioCacheService) binder.getService();
		radio.cacheEnabled = true;
		radio.audioCacheService.loadCache("Radio41664_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		radio.cacheEnabled = false;
		radio.audioCacheService = null;
	}
}
