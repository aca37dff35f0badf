/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the Radio41660 screen,
 * which registers it in onStart and unregisters it in onStop; it keeps the activity passed to its
 * constructor.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41660$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio41660 activity;

	public Radio41660$SetRingtoneReceiver(Radio41660 radio41660) {
		super();

		activity = radio41660;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
