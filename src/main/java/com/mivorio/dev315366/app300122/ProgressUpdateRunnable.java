/*
 * Shows the playback position from the bound audio service, on the seek bar when there is one and
 * as elapsed-time text, then reposts radio.positionUpdater one second later for as long as the
 * service is playing.
 */
package com.mivorio.dev315366.app300122;

final class ProgressUpdateRunnable implements Runnable {
	final Radio41663 radio;

	ProgressUpdateRunnable(Radio41663 radio)
	{
		this.radio = radio;
	}

	public final void run() {
		// Update at 1 second intervals while playing.
		int position;
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				position = radio.audioService.getPosition();
				// A position of -1 is shown as "0:00"; the seek bar is still given -1.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setElapsedTime(TimeFormatter.format(position));
				}
				else {
					radio.seekBar.setProgress(position);
					radio.setElapsedTime("0:00");
				}

				// Re-run after one second if still playing.
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
				}
			}
			else {
				// Without a seek bar, blinking is stopped before only the elapsed-time text is
				// updated.
				radio.stopBlinking();
				// Just update the elapsed time directly.
				position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setElapsedTime(TimeFormatter.format(position));
				}
				else {
					radio.setElapsedTime("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
				}
			}
		}
	}
}
