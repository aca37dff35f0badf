/*
 * Shows the elapsed time from the service's position and reschedules itself one second later while
 * the service is playing. With a seek bar it also moves the bar and posts on it; otherwise it
 * stops blinking and posts on the time view.
 */
package com.mivorio.dev315366.app300122;

final class ProgressUpdater implements Runnable {
	final Radio41664 radio;
	
	ProgressUpdater(Radio41664 r)
	{
		radio = r;
	}
	
	@Override
	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null)
			{
				final int duration = radio.audioService.getPosition();
				// A position of -1 is shown as 0:00, and the bar is still set to -1.
				if (duration != -1)
				{
					radio.seekBar.setProgress (duration);
					radio.setElapsedTime(TimeFormatter.format(duration));
				}
				else
				{
					radio.seekBar.setProgress (duration);
					radio.setElapsedTime("0:00");
				}
				// Rescheduling ends when playback stops, so a paused or stopped player keeps the
				// last time shown.
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.updateTimeRunnable, 1000L);
			}
			else
			{
				radio.stopTimeBlinking();
				final int duration = radio.audioService.getPosition();
				if (duration != -1)
					radio.setElapsedTime(TimeFormatter.format(duration));
				else
					radio.setElapsedTime("0:00");
				if (radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(radio.updateTimeRunnable, 1000L);
			}
		}
	}
}
