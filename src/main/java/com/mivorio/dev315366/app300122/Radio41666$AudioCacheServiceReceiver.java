/*
 * Broadcast receiver that keeps a package-visible reference to the radio activity; its onReceive
 * takes no action on any broadcast.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41666$AudioCacheServiceReceiver extends BroadcastReceiver
{

    Radio41666 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling here
    }
}
