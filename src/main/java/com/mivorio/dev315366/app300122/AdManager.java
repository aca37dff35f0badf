package com.mivorio.dev315366.app300122;

import android.app.Activity;

/**
 * The ad manager. Activities hand it their lifecycle, and create, start and resume go on to the ad
 * networks. Launches pass its interstitial gate: a ready interstitial is shown first and the launch
 * runs when it closes; with none ready the launch runs at once.
 */
public final class AdManager {
    private static InterstitialController interstitialController;

    private AdManager() {
    }

    public static void onCreate(Activity activity) {
        if (interstitialController == null) {
            interstitialController = new InterstitialController(activity.getApplicationContext());
        }
        AdNetworkManager.notifyCreate(activity);
    }

    public static void onStart(Activity activity) {
        AdNetworkManager.notifyStart(activity);
    }

    public static void onResume(Activity activity) {
        AdNetworkManager.notifyResume(activity);
    }

    public static void onDestroy(Activity activity) {
        AdNetworkManager.releaseNetworks();
    }

    // The networks follow only create, start and resume; these steps have nothing to forward.
    public static void onRestart() {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }

    /** Gets an interstitial loading for the next launch, once an activity has been created. */
    public static void prepareInterstitial() {
        if (interstitialController != null) {
            interstitialController.load();
        }
    }

    public static void runWithInterstitial(Activity activity, LaunchRequest launch) {
        if (interstitialController == null || !interstitialController.show(activity, launch)) {
            launch.run();
        }
    }
}
