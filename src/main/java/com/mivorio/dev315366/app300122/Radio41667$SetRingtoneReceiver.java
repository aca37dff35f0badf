/*
 * A broadcast receiver, registered by the radio activity, that matches the ringtone-set and error
 * broadcasts of the ringtone service but takes no action for either.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for intents from the SetRingtone service.
 */
public class Radio41667$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio41667 radio;

    public Radio41667$SetRingtoneReceiver(Radio41667 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Both branches are empty, so neither result changes anything on screen.
        if ("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	
        } else if ("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR".equals(action)) {
        	
        }
    }
}
