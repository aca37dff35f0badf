package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; its onReceive performs no work.
 */
public class Radio41673$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio41673 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling on this screen
    }
}
