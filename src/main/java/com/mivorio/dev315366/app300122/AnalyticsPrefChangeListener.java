/*
 * Handles the analytics checkbox when AnalyticsTracker is the backend, copying the new value into
 * the tracker's opt-out state.
 */
package com.mivorio.dev315366.app300122;

import android.preference.Preference;

import com.google.analytics.tracking.android.v;

final class AnalyticsPrefChangeListener
implements Preference.OnPreferenceChangeListener {
    AnalyticsPrefChangeListener() {
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean disabled = !(Boolean) newValue;
        if (disabled) {
            // The disabled event is sent before opting out, and the enabled event after opting
            // back in, so each event goes out while tracking is on.
            AnalyticsHelper.trackEvent("Analytics", "Disabled in Prefs");
            v.a().c();
        }
        AnalyticsTracker.getInstance().setOptOut(disabled);
        if (!disabled) {
            AnalyticsHelper.trackEvent("Analytics", "Enabled in Prefs");
        }
        return true;
    }
}
