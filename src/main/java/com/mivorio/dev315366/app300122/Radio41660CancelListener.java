/*
 * Clears the activity's showingTrackInfo flag when the track info dialog is cancelled, so it is no
 * longer treated as showing.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41660CancelListener
            implements android.content.DialogInterface.OnCancelListener
{

    final com.mivorio.dev315366.app300122.Radio41660 radio;

    Radio41660CancelListener(com.mivorio.dev315366.app300122.Radio41660 obj)
    {
        radio = obj;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
