/*
 * Receives the ringtone service's result broadcasts for the activity; onReceive compares the
 * action with the success and error names but changes no state and shows nothing.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41679$SetRingtoneReceiver
	extends BroadcastReceiver
{
	final Radio41679 activity;

	public Radio41679$SetRingtoneReceiver(final Radio41679 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(
			final Context	context,
			final Intent	intent)
	{
		String action = intent.getAction();

		if (!"com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.mivorio.dev315366.app300122.SetRingtoneService.ERROR".equals(action);
		}
	}

}
