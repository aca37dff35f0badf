/*
 * Clears the activity's trackInfoShowing flag when the track info dialog is cancelled, so it is no
 * longer treated as showing.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41659CancelListener
            implements android.content.DialogInterface.OnCancelListener
{

    final com.mivorio.dev315366.app300122.Radio41659 radio;

    Radio41659CancelListener(com.mivorio.dev315366.app300122.Radio41659 obj)
    {
        radio = obj;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        radio.trackInfoShowing = false;
    }
}
