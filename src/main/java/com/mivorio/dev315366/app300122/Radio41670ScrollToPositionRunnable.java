/*
 * Scrolls the given ScrollView to the radio's trackInfoScrollY, keeping the horizontal offset at
 * 0. The offset is read when the runnable runs, not when it is constructed.
 */
package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

final class Radio41670ScrollToPositionRunnable implements Runnable {
    final Radio41670 radio;

    final ScrollView view;

    Radio41670ScrollToPositionRunnable(Radio41670 radio, ScrollView scrollView) {
        this.radio = radio;
        this.view = scrollView;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
