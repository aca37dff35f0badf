/*
 * Updates playback progress on each run and reposts itself every 1000 ms while the service is
 * playing. It stops as soon as playback stops or the service is gone. With a seek bar it moves
 * both the bar and the time text; without one it updates only the text and posts through
 * timeCurrentView.
 */
package com.mivorio.dev315366.app300122;

final class Radio41679ProgressRunnable implements Runnable {
    final Radio41679 owner;

    Radio41679ProgressRunnable(Radio41679 radio) {owner = radio;}

    @Override
    public final void run() {
        if (owner.audioService == null) return;
        if (owner.seekBar != null) {
            int j = owner.audioService.getPosition();
            // A position of -1 is shown as 0:00, yet the bar still receives -1.
            if (j != -1) {
                owner.seekBar.setProgress(j);
                owner.setTimeText(TimeFormatter.format(j));
            } else {
                owner.seekBar.setProgress(j);
                owner.setTimeText("0:00");
            }
            if (owner.audioService.isPlaying()) owner.seekBar.postDelayed(owner.progressRunnable, 1000L);
        } else {
            // In this branch blinking is stopped on every run before the text is set.
            owner.stopTimeBlinking();
            int i = owner.audioService.getPosition();
            if (i != -1) owner.setTimeText(TimeFormatter.format(i));
            else owner.setTimeText("0:00");
            if (owner.audioService.isPlaying()) owner.timeCurrentView.postDelayed(owner.progressRunnable, 1000L);
        }
    }
}
