package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; it ignores everything it receives.
 */
public class Radio41659$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * The enclosing {@link Radio41659}.
     */
    Radio41659 radio;


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
