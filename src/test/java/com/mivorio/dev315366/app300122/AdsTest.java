/*
 * Robolectric test of the three outcomes of ActivityLauncher.launchByName. A known activity name
 * starts that activity; the binary name of a plain class with a runIntent(Activity) method gets
 * that method run with the host; an unknown name starts nothing. AdManager.onCreate is called on
 * the host before any launch.
 */
package com.mivorio.dev315366.app300122;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * This is static so that Screen instances, which the test never creates itself, can hand back
     * the activity they were run with.
     */
    static Activity ranWith;

    public static class Screen {
        public void runIntent(Activity activity) {
            ranWith = activity;
        }
    }

    @Test
    public void launchByNameStartsTheActivityThroughTheGateOrRunsTheClassAndSkipsUnknownNames() {
        Activity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AdManager.onCreate(host);
        ActivityLauncher.launchByName(host, "SettingsActivity", "Settings");
        // No interstitial ever loads here, so the gate lets the launch go on at once.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // "AdsTest$Screen" is the binary name of the nested class below, given without the package
        // prefix.
        ActivityLauncher.launchByName(host, "AdsTest$Screen", "Screen");
        assertSame(host, ranWith);

        // An unknown name neither throws nor starts anything. The assertion can expect null
        // because the earlier start was already taken off the shadow's queue.
        ActivityLauncher.launchByName(host, "NoSuchScreen", "None");
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
