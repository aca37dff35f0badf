/*
 * Receives audio cache broadcasts for the radio screen; onReceive returns at once for every
 * intent, so no action or extra is read.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

///////////////////////////////////////////////////////////////////////
// Receiver for audio cache
///////////////////////////////////////////////////////////////////////
public class Radio41665$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio41665 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
