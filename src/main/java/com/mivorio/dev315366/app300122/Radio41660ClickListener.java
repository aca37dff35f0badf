/*
 * Clears the activity's showingTrackInfo flag when any button of the track info dialog is pressed,
 * whatever index i is.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41660ClickListener
            implements android.content.DialogInterface.OnClickListener
{

    final com.mivorio.dev315366.app300122.Radio41660 radio;

    Radio41660ClickListener(com.mivorio.dev315366.app300122.Radio41660 obj)
    {
        radio = obj;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
