/*
 * Updates the playback position once per run and reposts itself after 1000 ms while the service is
 * playing. With a seek bar, the position goes to the bar and to the time text. Without one,
 * `loadingAnimator` blinking is stopped, only the text changes, and the repost goes through
 * `currentTimeView`. With no service, there is no update and no repost.
 */
package com.mivorio.dev315366.app300122;

final class Radio41678PlaybackProgressTask implements Runnable {
    private final Radio41678 radio;

    Radio41678PlaybackProgressTask(Radio41678 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService == null) {
            return;
        }

        if (radio.seekBar != null) {
            int position = radio.audioService.getPosition();
            // A position of -1 is shown as "0:00".
            if (position != -1) {
                radio.seekBar.setProgress(position);
                radio.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                radio.seekBar.setProgress(position);
                radio.setCurrentTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.positionUpdater, 1000);
            }
        } else {
            radio.loadingAnimator.stopBlinking();
            int position = radio.audioService.getPosition();
            if (position != -1) {
                radio.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                radio.setCurrentTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
                radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
            }
        }
    }
}
