/*
 * Receives broadcasts for the activity stored in its field; onReceive only copies that reference
 * into a local variable.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41679$AudioCacheServiceReceiver
	extends BroadcastReceiver
{
	Radio41679 activity;

	@Override
	public void onReceive(
			final Context	context,
			final Intent	intent)
	{
		final Radio41679 activity = this.activity;
	}
	
}
