/*
 * Routes analytics calls from screens and ads to up to three backends, each switched on by a
 * static flag: the n.a() calls when googleEnabled is set, AnalyticsTracker when trackerEnabled is
 * set, and NoOpTokenHolder when tokenEnabled is set. Lifecycle hooks, screen tracking and event
 * tracking all check these flags at call time. The user's own choice is kept separately in the
 * "enable_analytics" shared preference, which setAnalyticsEnabled writes and isAnalyticsEnabled
 * reads. addPreferences ties that preference to a settings checkbox.
 */
package com.mivorio.dev315366.app300122;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.analytics.tracking.android.n;

public final class AnalyticsHelper {
    /**
     * Only googleEnabled starts true, so with these defaults isEnabled returns true and only the
     * n.a() paths run.
     */
    private static boolean googleEnabled = true;
    private static boolean trackerEnabled = false;
    private static boolean tokenEnabled = false;

    static void onActivityStop(Activity activity) {
        if (AnalyticsHelper.googleEnabled) {
            n.a().b(activity);
        }
        if (AnalyticsHelper.trackerEnabled) {
            AnalyticsTracker.getInstance().sendHeartbeat();
        }
        if (AnalyticsHelper.tokenEnabled) {
            NoOpToken token = NoOpTokenHolder.token;
        }
    }

    static void onActivityStart(Activity activity, String screenName) {
        if (AnalyticsHelper.googleEnabled) {
            n.a().a(activity);
        }
        if (AnalyticsHelper.trackerEnabled) {
            AnalyticsTracker.getInstance().trackScreen(screenName);
        }
        if (AnalyticsHelper.tokenEnabled) {
            NoOpToken token = NoOpTokenHolder.token;
        }
    }

    static void initialize(Context context) {
        if (AnalyticsHelper.googleEnabled) {
            n.a().a(context);
        }
        if (AnalyticsHelper.trackerEnabled) {
            AnalyticsTracker.getInstance().init(context);
        }
        if (AnalyticsHelper.tokenEnabled) {
            NoOpToken token = NoOpTokenHolder.token;
        }
    }

    static void setAnalyticsEnabled(Context context, boolean enabled) {
        if (context != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("enable_analytics", enabled);
                // commit writes the value to storage before it returns.
                editor.commit();
            }
        }
    }

    static void addPreferences(SherlockPreferenceActivity sherlockPreferenceActivity) {
        // With all three flags false, no analytics preference screen is added.
        if (!AnalyticsHelper.isEnabled()) {
            return;
        }
        sherlockPreferenceActivity.addPreferencesFromResource(R.xml.analytics_prefs);
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) sherlockPreferenceActivity.findPreference("enable_analytics");
        if (checkBoxPreference != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sherlockPreferenceActivity);
            if (sharedPreferences == null) {
                return;
            }
            // The listener is passed to AnalyticsTracker.setOptOutListener, which does nothing
            // unless the tracker's analytics object has been created in init.
            PrefSyncListener prefSyncListener = new PrefSyncListener(sharedPreferences, checkBoxPreference);
            // With only googleEnabled set, neither branch runs, so the checkbox gets no change
            // listener here.
            if (AnalyticsHelper.trackerEnabled) {
                AnalyticsTracker.getInstance().setOptOutListener(prefSyncListener);
                checkBoxPreference.setOnPreferenceChangeListener(new AnalyticsPrefChangeListener());
            } else if (AnalyticsHelper.tokenEnabled) {
                NoOpToken token = NoOpTokenHolder.token;
                checkBoxPreference.setOnPreferenceChangeListener(new ToggleAnalyticsPrefListener());
            }
        }
    }

    static void trackScreen(String screenName) {
        if (AnalyticsHelper.googleEnabled) {
            n.a();
            n.b().c(screenName);
        }
    }

    static void trackEvent(String category, String action) {
        // Both sends use a null label; on the tracker path, AnalyticsTracker.trackEvent replaces
        // the null with the package name.
        AnalyticsHelper.sendEvent(category, action, null);
        AnalyticsHelper.sendTrackerEvent(category, action, null);
        AnalyticsHelper.checkToken();
    }

    static void sendEvent(String category, String action, String label) {
        if (AnalyticsHelper.googleEnabled) {
            n.a();
            n.b().a(category, action, label, null);
        }
    }

    static boolean isEnabled() {
        return AnalyticsHelper.googleEnabled || AnalyticsHelper.trackerEnabled || AnalyticsHelper.tokenEnabled;
    }

    static void checkToken() {
        if (AnalyticsHelper.tokenEnabled) {
            NoOpToken token = NoOpTokenHolder.token;
        }
    }

    static void sendTrackerEvent(String category, String action, String label) {
        if (AnalyticsHelper.trackerEnabled) {
            AnalyticsTracker.getInstance();
            // While isDryRun returns true, no tracker event is sent.
            if (!AnalyticsTracker.isDryRun()) {
                AnalyticsTracker.getInstance().trackEvent(category, action, label, null);
            }
        }
    }

    static boolean isAnalyticsEnabled(Context context) {
        SharedPreferences sharedPreferences;
        boolean enabled = false;
        // A null context, or a null preferences object, gives false. A missing key gives the
        // default true, so analytics counts as enabled until the user turns it off.
        if (context != null && (sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)) != null) {
            enabled = sharedPreferences.getBoolean("enable_analytics", true);
        }
        return enabled;
    }

    static void onAdClicked() {
        // Each ad callback becomes an event in one fixed category, sent through trackEvent to
        // every enabled backend.
        AnalyticsHelper.trackEvent("AdMob", "Clicked");
    }

    static void onAdReceived() {
        AnalyticsHelper.trackEvent("AdMob", "Received");
    }

    static void onAdFailed() {
        AnalyticsHelper.trackEvent("AdMob", "Failed (Nothing Received)");
    }
}
