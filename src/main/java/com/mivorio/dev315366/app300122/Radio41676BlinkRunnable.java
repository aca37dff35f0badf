/*
 * One blink step for the current-time view. `radio.resumeOnStart` is the phase: true shows the
 * view, false hides it, and the flag is inverted after each step. Nothing happens while the view
 * is null.
 */
package com.mivorio.dev315366.app300122;

import android.view.View;

final class Radio41676BlinkRunnable implements Runnable {
    final Radio41676 radio;

    Radio41676BlinkRunnable(final Radio41676 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            // Toggle the time view's visibility on each run
            if (this.radio.resumeOnStart) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.resumeOnStart = radio.resumeOnStart ? false : true;
        }
    }
}
