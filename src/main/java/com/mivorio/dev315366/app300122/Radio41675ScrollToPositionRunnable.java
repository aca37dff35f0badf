/*
 * Restores a saved vertical scroll position. When run, it scrolls the given ScrollView to x 0 and
 * y `radio.trackInfoScrollY`, which is read at run time rather than when the runnable is built.
 */
package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

final class Radio41675ScrollToPositionRunnable implements Runnable {
    final Radio41675 radio;
    final ScrollView scrollView;

    Radio41675ScrollToPositionRunnable(final Radio41675 radio,
                              final ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
