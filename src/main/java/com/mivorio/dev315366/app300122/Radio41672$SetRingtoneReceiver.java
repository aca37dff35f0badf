/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the activity given to the
 * constructor; neither action leads to any change, so both are dropped.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public
class Radio41672$SetRingtoneReceiver extends BroadcastReceiver
{
    public Radio41672$SetRingtoneReceiver(Radio41672 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // RINGTONE_SET fails this test and ends here, while ERROR enters an empty branch.
        if (!"com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET".equals(action)) {
            if ("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    final Radio41672 radio;
}
