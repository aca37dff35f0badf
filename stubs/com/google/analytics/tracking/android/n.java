// Stand-in for the Google Analytics v2 SDK class n (EasyTracker), which can't be had here. Plain: sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class n {
    private static final n instance = new n();
    private static final bn tracker = new bn();

    public static n a() {
        return instance;
    }

    public static bn b() {
        return tracker;
    }

    public void a(Context context) {
    }

    public void a(Activity activity) {
    }

    public void b(Activity activity) {
    }
}
