/*
 * Scrolls the given ScrollView to x 0 and y `radio.trackInfoScrollY`, read when the task runs,
 * which restores a saved vertical offset.
 */
package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

final class Radio41677ScrollToPositionTask implements Runnable {
    private final ScrollView view;
    private final Radio41677 radio;

    Radio41677ScrollToPositionTask(Radio41677 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
