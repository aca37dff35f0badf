/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Radio41662 and only
 * compares the action against those two names, changing no activity or view state in either case.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41662$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio41662 radio;

    public Radio41662$SetRingtoneReceiver(Radio41662 radio) {
        super();
        this.radio = radio;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app300122.SetRingtoneService.ERROR".equals(action);
        }
    }
}
