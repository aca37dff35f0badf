/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for a Radio41664 activity;
 * onReceive compares the action with both names but changes no state and shows nothing in either
 * case.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for ringtone broadcasts.
 */
public class Radio41664$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio41664 activity;

    public Radio41664$SetRingtoneReceiver(Radio41664 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app300122.SetRingtoneService.ERROR".equals(action);
        }
    }
}
