/*
 * Shows the service position and reposts itself every second while the service plays, so updates
 * stop once playback does. A position of -1 shows as 0:00.
 */
package com.mivorio.dev315366.app300122;

final class Radio41675ProgressUpdateTask implements Runnable
{
    final Radio41675 radio;

    Radio41675ProgressUpdateTask(final Radio41675 r) {
        radio = r;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                final int pos = radio.audioService.getPosition();
                if (pos != -1) {
                    radio.seekBar.setProgress(pos);
                    radio.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    // The seek bar still receives -1 as given.
                    radio.seekBar.setProgress(pos);
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            } else {
                // Without a seek bar, blinking is stopped and the time view carries the repost, so
                // it must exist while playing.
                radio.stopTimeBlinking();
                final int pos = radio.audioService.getPosition();
                if (pos != -1) {
                    radio.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
