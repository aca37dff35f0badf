package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

/**
 * Scrolls the track-info text back to the saved vertical offset trackInfoScrollY.
 */
final class Radio41680ScrollToBottom implements Runnable {
    final ScrollView descriptionPanel;
    final Radio41680 owner;

    Radio41680ScrollToBottom(Radio41680 radio, ScrollView scrollView) {
        owner = radio;
        descriptionPanel = scrollView;
    }

    @Override
    public final void run() {
        descriptionPanel.scrollTo(0, owner.trackInfoScrollY);
    }
}
