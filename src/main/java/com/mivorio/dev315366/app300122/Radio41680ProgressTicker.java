package com.mivorio.dev315366.app300122;

// Shows the playback position, and comes back every second while playing.
final class Radio41680ProgressTicker implements Runnable {
    final Radio41680 owner;

    Radio41680ProgressTicker(Radio41680 radio) {owner = radio;}

    @Override
    public final void run() {
        if (owner.audioService == null) return;
        int position = owner.audioService.getPosition();
        if (owner.seekBar != null) owner.seekBar.setProgress(position);
        // -1 means there is no position, which shows as 0:00.
        if (position != -1) owner.setTimeText(TimeFormatter.format(position));
        else owner.setTimeText("0:00");
        // Reposts itself only while playing, so updates stop on pause or stop.
        if (owner.audioService.isPlaying() && owner.timeCurrentView != null) owner.timeCurrentView.postDelayed(owner.progressUpdater, 1000L);
    }
}
