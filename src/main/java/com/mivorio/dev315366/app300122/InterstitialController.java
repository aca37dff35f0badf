package com.mivorio.dev315366.app300122;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the one interstitial ad: load gets one ready for a later launch, show puts it in front of a
 * launch, and the held launch runs when the ad closes.
 */
final class InterstitialController {
    private final Context context;
    InterstitialAd interstitialAd;
    private Runnable heldLaunch;

    InterstitialController(Context context) {
        this.context = context;
    }

    void load() {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdListener(new InterstitialAdListener(this));
            interstitialAd.loadAd();
        }
    }

    /** False, and the launch is not held, when no ad is ready. */
    boolean show(Activity activity, Runnable launch) {
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            return false;
        }
        heldLaunch = launch;
        InterstitialHelperBase.pauseForAd(activity);
        interstitialAd.show();
        return true;
    }

    void reportEvent(String event) {
        AnalyticsHelper.trackEvent("Interstitial", event);
    }

    // A launch never waits on an ad that failed.
    void onLoadFailed() {
        onClosed();
    }

    void onClosed() {
        Runnable launch = heldLaunch;
        heldLaunch = null;
        if (launch != null) {
            launch.run();
        }
    }
}
