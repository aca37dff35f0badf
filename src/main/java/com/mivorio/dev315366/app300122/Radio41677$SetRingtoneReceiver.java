/*
 * Listens for the ringtone service's success and error broadcasts for Radio41677. Both actions are
 * recognized but produce no UI change, so setting a ringtone gives no feedback through this
 * receiver.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41677$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio41677 activity;

    public Radio41677$SetRingtoneReceiver(Radio41677 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do
        }
        else if("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do
        }
    }
}
