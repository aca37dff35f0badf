package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
 * unregistered in onStop.
 */
public class Radio41680$SetRingtoneReceiver extends BroadcastReceiver
{

	final Radio41680 activity;

	public Radio41680$SetRingtoneReceiver(Radio41680 activityThis)
	{
		super();
		activity = activityThis;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Neither a set ringtone nor an error is reported to the user here.
		if (!"com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.mivorio.dev315366.app300122.SetRingtoneService.ERROR".equals(action);
		}
	}
}
