/*
 * Holds the single AnalyticsTracker, built once when this class initializes.
 */
package com.mivorio.dev315366.app300122;

final class TrackerHolder {
    public static final AnalyticsTracker instance = new AnalyticsTracker((byte) 0);

    TrackerHolder() {
    }
}
