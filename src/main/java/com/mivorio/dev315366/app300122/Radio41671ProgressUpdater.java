/*
 * Refreshes the elapsed time from the audio service. While the service is playing it posts the
 * radio's updateTimeRunnable again after 1000 ms, so updates stop when playback does. With a seek
 * bar it sets both progress and time text. Without one it updates the time view only.
 */
package com.mivorio.dev315366.app300122;

final class Radio41671ProgressUpdater implements Runnable {
    final Radio41671 radio;

    Radio41671ProgressUpdater(Radio41671 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 is shown as "0:00", but the seek bar is still given -1.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.updateTimeRunnable, 1000);
                    return;
                }
                return;
            }
            // Without a seek bar, the blinking stops and only the time view is updated.
            this.radio.stopTimeBlink();
            int position2 = this.radio.audioService.getPosition();
            if (position2 != -1) {
                this.radio.setTimeText(TimeFormatter.format(position2));
            } else {
                this.radio.setTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                // Posted on timeCurrentView, which must be set whenever the seek bar is absent.
                this.radio.timeCurrentView.postDelayed(this.radio.updateTimeRunnable, 1000);
            }
        }
    }
}
