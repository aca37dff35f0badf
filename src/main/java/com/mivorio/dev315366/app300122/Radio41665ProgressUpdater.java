/*
 * Shows the playback service's position on the seek bar, when there is one, and on the
 * current-time label. While the service is playing it reposts itself one second later, so updates
 * stop on their own once playback stops.
 */
package com.mivorio.dev315366.app300122;

final class Radio41665ProgressUpdater implements Runnable {
	final Radio41665 radio;
	
	Radio41665ProgressUpdater(Radio41665 r)
	{
		radio = r;
	}
	
	@Override
	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null)
			{
				final int duration = radio.audioService.getPosition();
				// A position of -1 means no position: the label shows 0:00, but the seek bar still
				// receives -1.
				if (duration != -1)
				{
					radio.seekBar.setProgress (duration);
					radio.setCurrentTime(TimeFormatter.format(duration));
				}
				else
				{
					radio.seekBar.setProgress (duration);
					radio.setCurrentTime("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
			}
			else
			{
				// Without a seek bar, the current-time view carries the repost.
				final int duration = radio.audioService.getPosition();
				if (duration != -1)
					radio.setCurrentTime(TimeFormatter.format(duration));
				else
					radio.setCurrentTime("0:00");
				if (radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
			}
		}
	}
}
