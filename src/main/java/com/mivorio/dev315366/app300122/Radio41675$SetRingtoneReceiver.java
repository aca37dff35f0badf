package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results while the activity is started; neither success nor error is
 * acted on.
 */
public class Radio41675$SetRingtoneReceiver extends BroadcastReceiver {

    // The owning activity
    final Radio41675 radio;

    public Radio41675$SetRingtoneReceiver(Radio41675 outer) {
        radio = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do once the ringtone is set.
        } else if ("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not reported here.
        }
    }
}
