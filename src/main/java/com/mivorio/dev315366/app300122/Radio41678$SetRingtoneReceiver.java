/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity; onReceive
 * only compares the action strings and changes no state, so neither outcome is shown to the user.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41678$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio41678 activity;

    public Radio41678$SetRingtoneReceiver(final Radio41678 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app300122.SetRingtoneService.ERROR".equals(action);
        }
    }
}
