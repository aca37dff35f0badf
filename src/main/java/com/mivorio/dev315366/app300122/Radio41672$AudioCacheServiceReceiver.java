/*
 * Broadcast receiver whose onReceive only copies its package-visible radio field into a local, so
 * every broadcast changes nothing.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41672$AudioCacheServiceReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        Radio41672 radio = this.radio;
    }

    Radio41672 radio;
}
