package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for Intents that come from the AudioCacheService.
 */
public class Radio41675$AudioCacheServiceReceiver extends BroadcastReceiver {
    

    // The owning activity
    Radio41675 radio;


    /**
     * Acts on no intent; the radio field is never set here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
