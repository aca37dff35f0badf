package com.mivorio.dev315366.app300122;

import android.app.Activity;

/**
 * The start-up hook the screen calls at the end of onCreate. Nothing in the program says what it
 * starts beyond what onCreate already did (analytics, the ad manager), so it does nothing more.
 */
final class AppStarter {
    static void start(Activity activity) {
    }
}
