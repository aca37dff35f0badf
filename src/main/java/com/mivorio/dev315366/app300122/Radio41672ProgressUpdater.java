package com.mivorio.dev315366.app300122;

/**
 * Moves the seek bar and the elapsed time to the service's position, and runs again a second
 * later while the service plays. A position of -1 (none known) shows as 0:00.
 */
final class Radio41672ProgressUpdater implements Runnable {
    final Radio41672 radio;

    Radio41672ProgressUpdater(Radio41672 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService == null) {
            return;
        }
        int position = radio.audioService.getPosition();
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(position);
            radio.setElapsedTime(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            }
        }
        else {
            // Without a seek bar the time view carries the repost.
            radio.listeningTimer.stopBlinking();
            radio.setElapsedTime(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (radio.audioService.isPlaying()) {
                radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
