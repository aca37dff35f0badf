package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

/**
 * Scrolls dialog 2 back to the saved vertical offset trackInfoScrollY; the horizontal offset stays
 * 0.
 */
final class Radio41671ScrollPositionRestorer implements Runnable {
    final Radio41671 radio;

    final ScrollView scrollView;

    Radio41671ScrollPositionRestorer(Radio41671 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
