package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Nothing in this class assigns radio, and onReceive never reads it.
 */
public class Radio41662$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio41662 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling on this screen.
    }
}
