/*
 * Broadcast receiver that holds a reference to the Radio41660 screen; its onReceive only reads
 * that field into a local variable.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41660$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio41660 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
        Radio41660 activity = this.activity;
	}
}
