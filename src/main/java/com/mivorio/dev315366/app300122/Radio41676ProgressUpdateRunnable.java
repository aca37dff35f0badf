/*
 * Refreshes the playback position. Each run reads the service position and shows it on the seek
 * bar, when there is one, and in the time text. It then reposts itself one second later while the
 * service is playing.
 */
package com.mivorio.dev315366.app300122;

final class Radio41676ProgressUpdateRunnable implements Runnable {
    final Radio41676 radio;

    Radio41676ProgressUpdateRunnable(final Radio41676 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int progress = radio.audioService.getPosition();
                // A position of -1 is shown as "0:00", and the seek bar is given -1 as well. Any
                // other value goes through `TimeFormatter`.
                if (progress != -1) {
                    radio.seekBar.setProgress(progress);
                    radio.setTimeText(TimeFormatter.format(progress));
                } else {
                    radio.seekBar.setProgress(progress);
                    radio.setTimeText("0:00");
                }
                // Once playback stops, this chain of posts ends until `progressRunnable` is posted
                // again.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            } else {
                // Without a seek bar, blinking is stopped, only the time text changes, and the
                // next run is posted through `timeCurrentView`.
                radio.progressTicker.stopBlinking();
                int progress = radio.audioService.getPosition();
                if (progress != -1) {
                    radio.setTimeText(TimeFormatter.format(progress));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
