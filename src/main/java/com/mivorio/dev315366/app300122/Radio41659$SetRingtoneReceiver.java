package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for the ringtone service's result broadcasts; neither the success nor the error
 * broadcast changes anything in the activity.
 */
public class Radio41659$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * The enclosing {@link Radio41659} that this inner class will manipulate.
     */
    final Radio41659 radio;


    /**
     * Constructs an instance of this class.
     * @param radio the {@link Radio41659} that this inner class will manipulate.
     */
    public Radio41659$SetRingtoneReceiver(final Radio41659 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // The ringtone was set; nothing to update.
        }
        else if ("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR".equals(action)) {
            // Setting the ringtone failed; nothing to update.
        }
    }
}
