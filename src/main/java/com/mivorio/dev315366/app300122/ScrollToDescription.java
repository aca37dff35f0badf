/*
 * Scrolls the track-info dialog's ScrollView to Radio41667's saved vertical offset when run, with
 * the horizontal offset always kept at 0.
 */
package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

final class ScrollToDescription implements Runnable {

    final Radio41667 radio;
    final ScrollView scrollView;

    ScrollToDescription(Radio41667 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // Restores the saved vertical offset of the track-info dialog.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
