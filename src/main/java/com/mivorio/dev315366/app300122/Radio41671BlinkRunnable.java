/*
 * Toggles the radio's current-time view between visible (0) and invisible (4) on each run, then
 * flips blinkVisible. It never reschedules itself, so repeated runs must be posted from elsewhere.
 */
package com.mivorio.dev315366.app300122;

final class Radio41671BlinkRunnable implements Runnable {
    final Radio41671 radio;

    Radio41671BlinkRunnable(Radio41671 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeCurrentView.setVisibility(0);
            } else {
                this.radio.timeCurrentView.setVisibility(4);
            }
            this.radio.blinkVisible = !this.radio.blinkVisible ? true : false;
        }
    }
}
