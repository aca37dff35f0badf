/*
 * Receives the ringtone service's success and error broadcasts for the owning activity. The action
 * is compared against both names, but neither outcome changes the activity or shows anything.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41673$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio41673 activity;

    public Radio41673$SetRingtoneReceiver(Radio41673 owner) {
        activity = owner;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app300122.SetRingtoneService.ERROR".equals(action);
        }
    }
}
