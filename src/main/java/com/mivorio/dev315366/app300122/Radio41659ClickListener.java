/*
 * Clears the activity's trackInfoShowing flag when any button of the track info dialog is pressed,
 * whatever index i is.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41659ClickListener
            implements android.content.DialogInterface.OnClickListener
{

    final com.mivorio.dev315366.app300122.Radio41659 radio;

    Radio41659ClickListener(com.mivorio.dev315366.app300122.Radio41659 obj)
    {
        radio = obj;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        radio.trackInfoShowing = false;
    }
}
