/*
 * Handles the action bar and the shared menu for the app's activities. applyTheme sets the bar's
 * title and background colour from a theme index, and handleMenuItem acts on the items that
 * inflateCommonMenu adds. The theme index selects an entry of ACTION_BAR_COLORS, which has one
 * entry, so 0 (the value getDefaultTheme returns) is the only index that does not throw
 * ArrayIndexOutOfBoundsException. Up navigation reads the parent activity from the manifest and
 * finishes the screen when there is none.
 */
package com.mivorio.dev315366.app300122;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' theme (an index into the action bar colours) and the menu every screen shares:
 * Settings, About and the home/up button.
 */
final class ThemeHelper {
    /**
     * This array is indexed by theme, so its length bounds the valid theme values.
     */
    private static final int[] ACTION_BAR_COLORS = {0xff263238};

    static int getDefaultTheme(Context context) {
        // Returns 0 whatever the context is; that is the one index ACTION_BAR_COLORS holds.
        return 0;
    }

    static void setupHomeButton(ActionBar actionBar, boolean homeEnabled, boolean homeAsUp) {
        actionBar.setHomeButtonEnabled(homeEnabled);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int theme) {
        actionBar.setTitle(getTitle(activity, theme));
        updateActionBar(actionBar, theme);
    }

    /**
     * A null bar is skipped here, but applyTheme calls setTitle on it before reaching this, so
     * applyTheme needs a non-null bar.
     */
    static void updateActionBar(ActionBar actionBar, int theme) {
        if (actionBar != null)
            actionBar.setBackgroundDrawable(new ColorDrawable(ACTION_BAR_COLORS[theme]));
    }

    /** The app's name as the theme shows it; also the fallback text to share. */
    static String getTitle(Context context, int theme) {
        // The theme argument does not change the result, so every theme shows app_name.
        return context.getString(R.string.app_name);
    }

    static void inflateCommonMenu(MenuInflater menuInflater, Menu menu) {
        menuInflater.inflate(R.menu.common_menu, menu);
    }

    static boolean handleMenuItem(Activity activity, MenuItem item) {
        // Returns true for the three ids it handles so the caller stops dispatching the item; any
        // other id returns false.
        switch (item.getItemId()) {
            case android.R.id.home:
                // When the manifest names a parent, that parent is launched with
                // FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above an existing instance
                // in the task. Without a parent, the screen simply finishes.
                String parent = findParent(activity);
                if (parent == null)
                    activity.finish();
                else
                    ActivityLauncher.launch(activity, new Intent().setClassName(activity, parent)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            case R.id.about:
                // About opens dialog 0, so every activity that uses this menu has to be able to
                // create that dialog id.
                activity.showDialog(0);
                return true;
            case R.id.settings:
                // Launches by simple class name through ActivityLauncher; AdsTest shows this ends
                // in a started SettingsActivity carrying FLAG_ACTIVITY_CLEAR_TOP.
                ActivityLauncher.launchByName(activity, "SettingsActivity", "Settings");
                return true;
        }
        return false;
    }

    /** The parent activity's class name from the manifest, or null when it names none. */
    static String findParent(Activity activity) {
        try {
            // parentActivityName is null when the manifest entry declares no parent, and the
            // lookup exception also maps to null, so both cases lead to activity.finish().
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).parentActivityName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
