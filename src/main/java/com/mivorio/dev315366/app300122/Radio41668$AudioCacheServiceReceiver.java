/*
 * Broadcast receiver with a package-visible activity field and no constructor that sets it, so the
 * field stays null until something assigns it.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41668$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio41668 activity;
	
	@SuppressWarnings("unused")
	@Override
	public void onReceive(Context context, Intent data) {
		Radio41668 activity = this.activity;
	}
}
