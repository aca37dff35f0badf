/*
 * Refreshes the elapsed-time display from the audio service. While the service is playing it posts
 * the radio's positionUpdater again after 1000 ms, so updates stop once playback does. With a seek
 * bar it sets both progress and time text. Without one it calls refreshState and updates only the
 * time view.
 */
package com.mivorio.dev315366.app300122;

final class Radio41670ProgressUpdater implements Runnable {
    final Radio41670 radio;

    Radio41670ProgressUpdater(Radio41670 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 is shown as "0:00", but the seek bar still receives -1.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio41670.setCurrentTime(this.radio, Radio41670.formatTime(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    Radio41670.setCurrentTime(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                    return;
                }
                return;
            }
            Radio41670.refreshState();
            int position2 = this.radio.audioService.getPosition();
            if (position2 != -1) {
                Radio41670.setCurrentTime(this.radio, Radio41670.formatTime(position2));
            } else {
                Radio41670.setCurrentTime(this.radio, "0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                // Posts on currentTimeView, so this path relies on that view being set whenever
                // there is no seek bar.
                this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
            }
        }
    }
}
