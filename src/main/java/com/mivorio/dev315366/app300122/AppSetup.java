package com.mivorio.dev315366.app300122;

/**
 * Called by AboutDialog before it reads the analytics setting. Analytics is set up by the screen's
 * onCreate and its setting is read from the preferences, so there is nothing left to set up here.
 */
final class AppSetup {
    static void init() {
    }
}
