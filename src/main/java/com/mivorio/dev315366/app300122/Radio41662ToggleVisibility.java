package com.mivorio.dev315366.app300122;

import android.view.View;

/**
 * Shows the current-time view when radio.dirtyFlagUnused is set and hides it otherwise, then flips
 * the flag, so repeated runs make the time text blink.
 */
final class Radio41662ToggleVisibility implements Runnable
{
    /*
     * METHODS
     */

    Radio41662ToggleVisibility(Radio41662 inRadio)
    {
        radio = inRadio;
    }

    public void run()
    {
        if (radio.timeCurrentView != null)
        {
            if (radio.dirtyFlagUnused)
            {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else
            {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // With no view the flag is left unchanged, so the phase resumes where it stopped.
            radio.dirtyFlagUnused = !radio.dirtyFlagUnused;
        }
    }

    /*
     * FIELDS
     */

    final Radio41662 radio;
}
