/*
 * Opt-out callback that keeps the stored "enable_analytics" value and its settings checkbox in
 * line with the tracker.
 */
package com.mivorio.dev315366.app300122;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

import com.google.analytics.tracking.android.as;

final class PrefSyncListener
implements as {
    final SharedPreferences preferences;
    final CheckBoxPreference preference;

    PrefSyncListener(SharedPreferences sharedPreferences, CheckBoxPreference checkBoxPreference) {
        this.preferences = sharedPreferences;
        this.preference = checkBoxPreference;
    }

    @Override
    public final void a(boolean optedOut) {
        // The flag is inverted: an opt-out of true stores false and unticks the box.
        boolean enabled = !optedOut;
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("enable_analytics", enabled);
        editor.commit();
        this.preference.setChecked(enabled);
    }
}
