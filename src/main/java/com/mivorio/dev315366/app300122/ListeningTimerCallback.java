package com.mivorio.dev315366.app300122;

import android.view.View;

/**
 * The listening timer's tick while playback is paused: each run shows or hides the elapsed time
 * in turn, so it blinks. blinkVisible holds the phase. A missing time view is skipped.
 */
final class ListeningTimerCallback implements Runnable {
    final Radio41672 radio;

    ListeningTimerCallback(Radio41672 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
