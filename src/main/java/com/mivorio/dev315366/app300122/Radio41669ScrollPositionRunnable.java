package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY. The horizontal offset is always 0 here.
 */
final class Radio41669ScrollPositionRunnable implements Runnable {
    final Radio41669 radio;
    final ScrollView scrollView;

    Radio41669ScrollPositionRunnable(Radio41669 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
