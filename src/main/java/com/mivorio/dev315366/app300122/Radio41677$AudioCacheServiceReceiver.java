/*
 * Receives broadcasts and ignores every intent, so registering it changes nothing in the activity
 * it references.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41677$AudioCacheServiceReceiver extends BroadcastReceiver {
  	Radio41677 activity;

  	@Override
  	public void onReceive(Context context, Intent intent) {
  		// Nothing to do
	}
}
