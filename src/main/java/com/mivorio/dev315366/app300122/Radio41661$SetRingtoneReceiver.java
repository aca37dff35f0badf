/*
 * Receives the ringtone service's set and error broadcasts for the Radio41661 screen and changes
 * nothing on the screen for either one. It is registered in onStart and unregistered in onStop.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41661$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Constructor
     *
     * @param audioActivity Reference to the activity
     */
    public Radio41661$SetRingtoneReceiver(Radio41661 audioActivity)
    {
        radio = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // Errors need no handling on this screen
            "com.mivorio.dev315366.app300122.SetRingtoneService.ERROR".equals(action);
        }
    }

    final Radio41661 radio;
}
