package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 
 * Implements an IntentReceiver for receiving intents from the 
 * AudioCacheService.
 */
public class Radio41661$AudioCacheServiceReceiver extends BroadcastReceiver 
{
    /**
     * Every broadcast is ignored whatever its action or extras, so the activity is never touched
     * from here.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling on this screen
    }

    Radio41661 radio;
}
