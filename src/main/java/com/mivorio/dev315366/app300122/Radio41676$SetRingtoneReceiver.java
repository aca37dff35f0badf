/*
 * A receiver for the RINGTONE_SET and ERROR outcomes of SetRingtoneService, which Radio41676
 * registers in onStart and unregisters in onStop. Both action branches are empty, so neither
 * outcome changes the screen.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41676$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio41676 activity;

    public Radio41676$SetRingtoneReceiver(Radio41676 activity) {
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
