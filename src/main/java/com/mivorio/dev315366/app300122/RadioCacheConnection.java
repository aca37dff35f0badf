/*
 * Binds Radio41677 to an audio cache service and asks it to load Radio41677_cache.dat;
 * disconnecting clears pendingPlay and the reference.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection implements ServiceConnection
{
	private final Radio41677 radio;

	RadioCacheConnection(Radio41677 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder or this cast throws.
		radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.pendingPlay = true;
		radio.cacheService.requestLoad("Radio41677_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		radio.pendingPlay = false;
		radio.cacheService = null;
	}
}
