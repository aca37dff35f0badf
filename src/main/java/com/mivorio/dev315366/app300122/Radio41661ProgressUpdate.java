/*
 * Refreshes the position display: reads the service position, sets the seek bar (when there is
 * one) and the current-time text, then reposts radio.progressUpdater one second later only while
 * the service reports playing, so the chain ends once playback stops.
 */
package com.mivorio.dev315366.app300122;

final class Radio41661ProgressUpdate implements Runnable
{
    /*
     * METHODS
     */

    Radio41661ProgressUpdate(Radio41661 inRadio)
    {
        radio = inRadio;
    }

    public void run()
    {
        // Without a service there is nothing to read and nothing is reposted.
        if (radio.audioService == null)
            return;

        if (radio.seekBar != null)
        {
            int position = radio.audioService.getPosition();

            // -1 means no position; the bar still receives -1 while the text falls back to 0:00.
            if (position != -1)
            {
                radio.seekBar.setProgress(position);
                radio.setCurrentTime(TimeFormatter.format(position));
            }
            else
            {
                radio.seekBar.setProgress(position);
                radio.setCurrentTime("0:00");
            }

            if (radio.audioService.isPlaying())
            {
                radio.seekBar.postDelayed(radio.progressUpdater, 1000);
            }
        }
        else
        {
            // With no seek bar, blinking is stopped first and the repost goes through the time
            // view instead.
            radio.progressTimer.stopBlinking();
            int position = radio.audioService.getPosition();

            if (position != -1)
            {
                radio.setCurrentTime(TimeFormatter.format(position));
            }
            else
            {
                radio.setCurrentTime("0:00");
            }

            if (radio.audioService.isPlaying())
            {
                radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
            }
        }
    }

    /*
     * FIELDS
     */

    final Radio41661 radio;
}
