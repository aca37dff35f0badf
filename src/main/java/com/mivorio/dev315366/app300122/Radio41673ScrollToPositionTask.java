/*
 * Scrolls the view to trackInfoScrollY, read at the time it runs rather than when it is built.
 */
package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

final class Radio41673ScrollToPositionTask implements Runnable
{
    final Radio41673 radio;
    final ScrollView scrollView;

    Radio41673ScrollToPositionTask(final Radio41673 r, final ScrollView sv) {
        radio = r;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
