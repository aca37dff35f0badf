/*
 * Updates the seek bar, if present, and the current-time text from the playback service's
 * position. While the service is playing it posts timeUpdateRunnable again after 1000 ms, so the
 * loop ends on its own when playback stops.
 */
package com.mivorio.dev315366.app300122;

final class Radio41666ProgressUpdateRunnable implements Runnable {

	final Radio41666 radio;
	
	Radio41666ProgressUpdateRunnable(Radio41666 radio) {
		
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		
		if (this.radio.audioService != null) {
			
			if (this.radio.seekBar != null) {
				
				int position = this.radio.audioService.getPosition();
				
				// A position of -1 means none is known: the text becomes 0:00 while the seek bar
				// is still given -1.
				if (position != -1) {
					this.radio.seekBar.setProgress(position);
					this.radio.setCurrentTimeText(TimeFormatter.format(position));
				
				} else {
					this.radio.seekBar.setProgress(position);
					this.radio.setCurrentTimeText("0:00");
				}
				
				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.timeUpdateRunnable, 1000);
				}
				
			} else {
				
				// With no seek bar, the current-time view is used to post the next update.
				int position = this.radio.audioService.getPosition();
				
				if (position != -1) {
					this.radio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					this.radio.setCurrentTimeText("0:00");
				}
				
				if (this.radio.audioService.isPlaying()) {
					this.radio.currentTimeView.postDelayed(this.radio.timeUpdateRunnable, 1000);
				}
			}
		}
	}
}
