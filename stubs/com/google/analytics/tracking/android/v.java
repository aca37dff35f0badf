// Stand-in for the Google Analytics v2 SDK class v (GAServiceManager), which can't be had here. Plain: dispatches nothing.
package com.google.analytics.tracking.android;

public class v {
    private static final v instance = new v();

    public static v a() {
        return instance;
    }

    public void a(int dispatchPeriodSeconds) {
    }

    public void c() {
    }
}
