/*
 * Broadcast receiver holding an activity field, whose onReceive leaves every broadcast it receives
 * unhandled.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41671$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio41671 activity;
    
	@Override
    public void onReceive(Context context, Intent intent) {
	}
}
