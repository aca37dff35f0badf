/*
 * A broadcast receiver that holds a reference to the radio activity and takes no action on any
 * intent it receives.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives events from the cache service.
 */
public class Radio41667$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio41667 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
