/*
 * Broadcast receiver the radio activity registers in onStart for the ringtone service's
 * RINGTONE_SET and ERROR actions and unregisters in onStop; it compares the incoming action
 * against these names and changes no state.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41666$SetRingtoneReceiver extends BroadcastReceiver
{

    final Radio41666 activity;

    public Radio41666$SetRingtoneReceiver(Radio41666 radio)
    {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(!"com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.mivorio.dev315366.app300122.SetRingtoneService.ERROR".equals(action);
        }
    }
}
