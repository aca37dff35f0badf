/*
 * Holds the activity and receives the RINGTONE_SET and ERROR broadcasts that onStart registers it
 * for; both actions are matched, but neither changes the activity or shows anything.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41671$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio41671 activity;
    
	public Radio41671$SetRingtoneReceiver(final Radio41671 activity) {
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR".equals(action)) {
        }
	}
}
