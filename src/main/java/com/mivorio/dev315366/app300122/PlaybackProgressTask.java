/*
 * Refreshes the playback position display once, updating the seek bar and time text when a seek
 * bar exists or only the time text otherwise. While audio plays it posts radio.positionUpdater
 * again after one second.
 */
package com.mivorio.dev315366.app300122;

final class PlaybackProgressTask implements Runnable
{
	private final Radio41677 radio;

	PlaybackProgressTask(Radio41677 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		if (radio.audioService != null)
			if (radio.seekBar != null)
			{
				int position = radio.audioService.getPosition();
				// A position of -1 is shown as 0:00 instead of being formatted.
				if (position != -1)
				{
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else
				{
					// The seek bar is still given -1 here.
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
			} else
			{
				// With no seek bar, time blinking is stopped and the next update is posted on the
				// current-time view instead.
				radio.stopTimeBlinking();
				int position = radio.audioService.getPosition();
				if (position != -1)
				{
					radio.setTimeText(TimeFormatter.format(position));
				} else
				{
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
			}
	}
}
