/*
 * Checks three things about the enable_analytics checkbox on SettingsActivity: it starts ticked,
 * one click on its row unticks it and makes AnalyticsHelper.isAnalyticsEnabled report false, and
 * the choice survives recreating the activity. The last point shows the setting is not held only
 * in the destroyed activity instance.
 */
package com.mivorio.dev315366.app300122;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void untickingTheSettingTurnsAnalyticsOffAndItStaysOffAfterARestart() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("enable_analytics");
        assertTrue(box.isChecked());
        assertTrue(AnalyticsHelper.isAnalyticsEnabled(settings));

        // A tap on the row, as the preference screen's list hands it on.
        settings.getListView().performItemClick(null, 0, 0);
        assertFalse(box.isChecked());
        assertFalse(AnalyticsHelper.isAnalyticsEnabled(settings));

        // recreate() destroys and rebuilds the activity, so the checkbox has to be looked up again
        // on the new instance.
        controller.recreate();
        box = (CheckBoxPreference) controller.get().findPreference("enable_analytics");
        assertFalse(box.isChecked());
        assertFalse(AnalyticsHelper.isAnalyticsEnabled(controller.get()));
    }
}
