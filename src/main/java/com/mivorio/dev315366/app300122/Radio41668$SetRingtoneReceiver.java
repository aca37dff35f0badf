/*
 * Receiver that the radio activity registers for the ringtone service's RINGTONE_SET and ERROR
 * actions. It keeps the activity passed to its constructor and compares the incoming action with
 * both names without touching the activity.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41668$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio41668 activity;
	
	public Radio41668$SetRingtoneReceiver(Radio41668 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent data) {
		String action = data.getAction();
		
		if (!"com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev315366.app300122.SetRingtoneService.ERROR".equals(action);
		}
	}
}
