package com.mivorio.dev315366.app300122;

import android.view.View;

/**
 * Blinks the elapsed time: each tick shows the time view or hides it while keeping its space.
 */
final class ProgressTickListener implements Runnable {

    final Radio41667 radio;
    private boolean visible;

    ProgressTickListener(Radio41667 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            radio.timeCurrentView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            visible = !visible;
        }
    }
}
