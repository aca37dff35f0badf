/*
 * Restores a ScrollView to the vertical offset saved in the radio's trackInfoScrollY, with the
 * horizontal offset always zero.
 */
package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

final class ScrollPositionRunnable implements Runnable {
    final Radio41668 radio;
    final ScrollView scrollView;

    ScrollPositionRunnable(Radio41668 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The offset is read when run executes, not at construction, so a later change to
        // trackInfoScrollY is the value used.
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
