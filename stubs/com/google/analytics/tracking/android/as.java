// Stand-in for the Google Analytics v2 SDK interface as (the app opt-out callback), which can't be had here.
package com.google.analytics.tracking.android;

public interface as {
    void a(boolean optedOut);
}
