/*
 * Keeps the bound audio cache service and a bound flag on the radio screen when the connection is
 * made, then asks the service to load its cache file; on disconnect both are cleared.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Handles binding to the cache service */
final class CacheServiceConnection implements ServiceConnection {
	final Radio41663 radio;

	CacheServiceConnection(Radio41663 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder bind) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) bind).getService();
		radio.audioCacheBound = true;
		
		// Load the cache into the service
		radio.audioCacheService.requestLoad("Radio41663_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.audioCacheBound = false;
		radio.audioCacheService = null;
	}
}
