/*
 * Declares a broadcast receiver for cache service broadcasts that holds an activity reference
 * field; its onReceive takes no action on any intent.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for cache service broadcasts.
 */
public class Radio41664$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio41664 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
