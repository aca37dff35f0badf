package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

/**
 * Scrolls the given ScrollView to the owner's saved trackInfoScrollY with x fixed at 0. The value
 * is read when run, not when constructed.
 */
final class Radio41679ScrollRunnable implements Runnable {
    final ScrollView descriptionScroll;
    final Radio41679 owner;

    Radio41679ScrollRunnable(Radio41679 radio, ScrollView scrollView) {
        owner = radio;
        descriptionScroll = scrollView;
    }

    @Override
    public final void run() {
        descriptionScroll.scrollTo(0, owner.trackInfoScrollY);
    }
}
