/*
 * Writes the inverse of an opt-out callback into the "enable_analytics" preference; nothing is
 * written while the tracker's appContext is null.
 */
package com.mivorio.dev315366.app300122;

import com.google.analytics.tracking.android.as;

final class TrackerOptOutListener
implements as {
    final AnalyticsTracker tracker;

    TrackerOptOutListener(AnalyticsTracker analyticsTracker) {
        this.tracker = analyticsTracker;
    }

    @Override
    public final void a(boolean optedOut) {
        AnalyticsHelper.setAnalyticsEnabled(this.tracker.appContext, !optedOut);
    }
}
