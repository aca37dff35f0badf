/*
 * Updates the playback position display from the audio service and, while playing, reposts
 * radio.positionUpdater one second later. With a seek bar it moves the bar and sets the time text,
 * posting on the bar. Without one it stops the time blink, sets only the text and posts on the
 * time view.
 */
package com.mivorio.dev315366.app300122;

final class Radio41669ProgressUpdateRunnable implements Runnable {
    final Radio41669 radio;

    Radio41669ProgressUpdateRunnable(Radio41669 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            int position;
            if (this.radio.seekBar != null) {
                position = this.radio.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, while the text shows 0:00.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(Radio41669.formatTime(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                // There is no repost once playback stops, so the loop ends until something posts
                // the updater again.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                }
            } else {
                // stopTimeBlink runs only on this path, where there is no seek bar.
                this.radio.stopTimeBlink();
                position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setTimeText(Radio41669.formatTime(position));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000);
                }
            }
        }
    }
}
