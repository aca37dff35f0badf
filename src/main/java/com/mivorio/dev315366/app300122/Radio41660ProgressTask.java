/*
 * Runnable that shows the playback position. With a seek bar it sets the bar's progress and the
 * time text; without one it stops blinking and sets only the text. While the service is playing it
 * posts positionUpdater again one second later, so updates stop once playback stops.
 */
package com.mivorio.dev315366.app300122;

final class Radio41660ProgressTask
            implements Runnable
{

    final com.mivorio.dev315366.app300122.Radio41660 radio;

    Radio41660ProgressTask(com.mivorio.dev315366.app300122.Radio41660 obj)
    {
        radio = obj;
    }

    public void run()
    {
        if(radio.audioService != null)
            if(radio.seekBar != null)
            {
                int j = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00 rather than being passed to TimeFormatter.
                if(j != -1)
                {
                    radio.seekBar.setProgress(j);
                    radio.setCurrentTimeText(TimeFormatter.format(j));
                } else
                {
                    radio.seekBar.setProgress(j);
                    radio.setCurrentTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            } else
            {
                // Without a seek bar, any time blinking is stopped before the text is written, so
                // the time stays visible.
                radio.stopTimeBlinking();
                int i = radio.audioService.getPosition();
                if(i != -1)
                    radio.setCurrentTimeText(TimeFormatter.format(i));
                else
                    radio.setCurrentTimeText("0:00");
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
            }
    }
}
