/*
 * Each run flips the current-time view between visible (0) and invisible (4) and then inverts
 * timeViewVisible. It does not repost itself.
 */
package com.mivorio.dev315366.app300122;

final class Radio41669BlinkRunnable implements Runnable {
    final Radio41669 radio;

    Radio41669BlinkRunnable(Radio41669 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.timeViewVisible) {
                this.radio.timeCurrentView.setVisibility(0);
            } else {
                this.radio.timeCurrentView.setVisibility(4);
            }
            this.radio.timeViewVisible = !this.radio.timeViewVisible;
        }
    }
}
