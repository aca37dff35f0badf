package com.mivorio.dev315366.app300122;

/**
 * Shows the elapsed play time and reposts itself every second while playing.
 */
final class Radio41667PositionUpdater implements Runnable {

    final Radio41667 radio;

    Radio41667PositionUpdater(Radio41667 radio) {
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
        }
        // A position of -1 shows "0:00".
        radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
        if (radio.audioService.isPlaying() && radio.timeCurrentView != null) {
            radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
        }
    }
}
