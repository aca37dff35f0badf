/*
 * A broadcast receiver that holds a Radio41676 reference and takes no action in onReceive for any
 * intent.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41676$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio41676 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
