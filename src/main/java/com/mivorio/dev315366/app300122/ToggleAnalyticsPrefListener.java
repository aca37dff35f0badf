/*
 * Handles the analytics checkbox for the token backend. It sends the disabled event and calls
 * v.a().c() before the change and the enabled event after it, and returns true so the change is
 * kept.
 */
package com.mivorio.dev315366.app300122;

import android.preference.Preference;

import com.google.analytics.tracking.android.v;

final class ToggleAnalyticsPrefListener
implements Preference.OnPreferenceChangeListener {
    ToggleAnalyticsPrefListener() {
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean disabled = !(Boolean) newValue;
        if (disabled) {
            AnalyticsHelper.trackEvent("Analytics", "Disabled in Prefs");
            v.a().c();
        }
        NoOpToken token = NoOpTokenHolder.token;
        if (!disabled) {
            AnalyticsHelper.trackEvent("Analytics", "Enabled in Prefs");
        }
        return true;
    }
}
