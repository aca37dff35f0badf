/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, which the activity registers
 * it for in onStart. Both branches return without acting, and any other action is ignored; the
 * receiver keeps the activity it was built with.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

///////////////////////////////////////////////////////////////////////
// Receiver for setting ringtone
///////////////////////////////////////////////////////////////////////
public class Radio41665$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio41665 activity;

    public Radio41665$SetRingtoneReceiver(Radio41665 activity) {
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
