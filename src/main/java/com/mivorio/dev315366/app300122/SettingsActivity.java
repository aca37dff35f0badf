/*
 * Builds the settings screen by letting AnalyticsHelper add its preferences once the base onCreate
 * has run.
 */
package com.mivorio.dev315366.app300122;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The settings screen: the analytics preference.
 */
public class SettingsActivity extends SherlockPreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.addPreferences(this);
    }
}
