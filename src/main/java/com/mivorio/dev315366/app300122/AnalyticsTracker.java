/*
 * Single shared analytics tracker, reached through getInstance and created once by TrackerHolder.
 * init builds the ap and bn objects only when it gets a context and initAllowed is true. Every
 * later call null-checks those objects, so while initAllowed is false the tracker does nothing.
 */
package com.mivorio.dev315366.app300122;

import android.content.Context;

import com.google.analytics.tracking.android.ap;
import com.google.analytics.tracking.android.as;
import com.google.analytics.tracking.android.bn;
import com.google.analytics.tracking.android.s;
import com.google.analytics.tracking.android.v;

public final class AnalyticsTracker {
    private static boolean initAllowed = false;
    private static boolean dryRun = true;
    Context appContext;
    private ap analytics;
    private bn tracker;

    private AnalyticsTracker() {
    }

    // Used by TrackerHolder to create the single instance.
    AnalyticsTracker(byte unused) {
        this();
    }

    public static AnalyticsTracker getInstance() {
        return TrackerHolder.instance;
    }

    public static boolean isDryRun() {
        return dryRun;
    }

    public final void init(Context context) {
        // firstInit is taken before any assignment. If init runs while initAllowed is false,
        // appContext stays null and a later call still counts as the first.
        boolean firstInit = this.appContext == null;
        if (context != null && initAllowed) {
            this.appContext = context.getApplicationContext();
            this.analytics = ap.a(context);
            this.tracker = this.analytics.a("UA-00000000-1");
            this.tracker.a(true);
            this.tracker.b("4.4.1");
        }
        // The opt-out listener, v.a().a(300) and the uncaught-exception wrapper are set up once,
        // and only after a tracker exists; the wrapper receives the previous default handler.
        if (firstInit && this.tracker != null) {
            this.setOptOutListener(new TrackerOptOutListener(this));
            v.a().a(300);
            Thread.setDefaultUncaughtExceptionHandler(new s(this.tracker, v.a(), Thread.getDefaultUncaughtExceptionHandler(), this.appContext));
        }
    }

    public final void setOptOutListener(as listener) {
        if (this.analytics != null) {
            this.analytics.a(listener);
        }
    }

    public final void trackScreen(String screenName) {
        if (!dryRun && this.tracker != null && initAllowed && !dryRun) {
            this.tracker.c(screenName);
        }
    }

    public final void trackEvent(String category, String action, String label, Long value) {
        if (this.tracker != null && initAllowed) {
            // A null label becomes the package name, so calls from AnalyticsHelper, which pass
            // null, get this label.
            if (label == null) {
                label = "com.mivorio.dev315366.app300122";
            }
            this.tracker.a(category, action, label, value);
        }
    }

    public final void setOptOut(boolean optOut) {
        if (this.analytics != null) {
            this.analytics.b(optOut);
        }
    }

    public final void sendHeartbeat() {
        if (!dryRun) {
            this.trackEvent("", "", "", 0L);
        }
    }
}
