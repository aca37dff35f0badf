package com.mivorio.dev315366.app300122;

import android.view.View;

/**
 * Each run shows the time view when the last run hid it and hides it otherwise, so the position
 * blinks while the ticker runs. Does nothing without the view.
 */
final class SeekTickListener implements Runnable {
    final Radio41668 radio;
    private boolean visible;

    SeekTickListener(Radio41668 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            this.radio.timeCurrentView.setVisibility(this.visible ? View.VISIBLE : View.INVISIBLE);
            this.visible = !this.visible;
        }
    }
}
