/*
 * Toggles the radio's current-time view between visible (0) and invisible (4) on each run, then
 * flips blinkVisible. It never reschedules itself, so repeated runs must be posted from elsewhere.
 */
package com.mivorio.dev315366.app300122;

final class Radio41670BlinkRunnable implements Runnable {
    final Radio41670 radio;

    Radio41670BlinkRunnable(Radio41670 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.blinkVisible) {
                this.radio.currentTimeView.setVisibility(0);
            } else {
                this.radio.currentTimeView.setVisibility(4);
            }
            this.radio.blinkVisible = !this.radio.blinkVisible ? true : false;
        }
    }
}
