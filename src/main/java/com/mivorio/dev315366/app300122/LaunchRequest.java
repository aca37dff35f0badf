package com.mivorio.dev315366.app300122;

import android.app.Activity;
import android.content.Intent;

/**
 * A launch held by the interstitial gate: starts the intent from the activity when run.
 */
final class LaunchRequest implements Runnable {
    private final Activity activity;
    private final Intent intent;

    LaunchRequest(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
