package com.mivorio.dev315366.app300122;

import android.view.View;

/**
 * Shows the current-time view when radio.hasTrackInfo is set and hides it otherwise, then flips
 * the flag, so repeated runs make the time text blink.
 */
final class Radio41661ToggleVisibility implements Runnable
{
    /*
     * METHODS
     */

    Radio41661ToggleVisibility(Radio41661 inRadio)
    {
        radio = inRadio;
    }

    public void run()
    {
        if (radio.timeCurrentView != null)
        {
            if (radio.hasTrackInfo)
            {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else
            {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // With no view the flag is left unchanged, so the phase resumes where it stopped.
            radio.hasTrackInfo = !radio.hasTrackInfo;
        }
    }

    /*
     * FIELDS
     */

    final Radio41661 radio;
}
