/*
 * Broadcast receiver whose onReceive only reads the activity field into a local variable, so a
 * received broadcast changes no state.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41678$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio41678 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Object o = this.activity;
    }
}
