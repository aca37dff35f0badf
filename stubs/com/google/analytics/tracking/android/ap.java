// Stand-in for the Google Analytics v2 SDK class ap (GoogleAnalytics), which can't be had here. Plain: sends nothing,
// keeps no opt-out state and never answers an opt-out request.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ap {
    private static final ap instance = new ap();

    public static ap a(Context context) {
        return instance;
    }

    public bn a(String trackingId) {
        return new bn();
    }

    public void a(as callback) {
    }

    public void b(boolean optOut) {
    }
}
