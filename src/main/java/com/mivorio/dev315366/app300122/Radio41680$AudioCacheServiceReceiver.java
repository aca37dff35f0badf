package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver type for audio cache broadcasts, holding a reference to the radio activity.
 */
public class Radio41680$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio41680 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling in this activity.
	}
}
