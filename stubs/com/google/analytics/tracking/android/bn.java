// Stand-in for the Google Analytics v2 SDK class bn (Tracker), which can't be had here. Plain: sends nothing.
package com.google.analytics.tracking.android;

public class bn {
    public void a(boolean flag) {
    }

    public void b(String appVersion) {
    }

    public void c(String screenName) {
    }

    public void a(String category, String action, String label, Long value) {
    }
}
