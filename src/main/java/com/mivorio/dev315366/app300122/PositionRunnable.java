package com.mivorio.dev315366.app300122;

/**
 * Shows the service's position on the seek bar and as elapsed time, and runs again a second later
 * while the service plays.
 */
final class PositionRunnable implements Runnable {
    final Radio41668 radio;

    PositionRunnable(Radio41668 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            int position = this.radio.audioService.getPosition();
            // A position of -1 is unknown: the bar gets it as it is and the time shows 0:00.
            if (this.radio.seekBar != null) {
                this.radio.seekBar.setProgress(position);
            }
            this.radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            // Without a seek bar, the time view carries the repost.
            if (this.radio.audioService.isPlaying()) {
                if (this.radio.seekBar != null) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                } else if (this.radio.timeCurrentView != null) {
                    this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
