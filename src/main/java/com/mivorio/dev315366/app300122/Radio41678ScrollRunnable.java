/*
 * Scrolls the given ScrollView to the owner's saved trackInfoScrollY with x fixed at 0. The value
 * is read when run, not when constructed.
 */
package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

final class Radio41678ScrollRunnable implements Runnable {
    final ScrollView descriptionScroll;
    final Radio41678 owner;

    Radio41678ScrollRunnable(Radio41678 radio, ScrollView scrollView) {
        owner = radio;
        descriptionScroll = scrollView;
    }

    @Override
    public final void run() {
        descriptionScroll.scrollTo(0, owner.trackInfoScrollY);
    }
}
