/*
 * On cancel of dialog 3 during a lookup, cancels trackInfoTask, drops pendingItem and removes
 * dialog 3.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41660MetadataCancelListener
            implements android.content.DialogInterface.OnCancelListener
{

    final com.mivorio.dev315366.app300122.Radio41660 radio;

    Radio41660MetadataCancelListener(com.mivorio.dev315366.app300122.Radio41660 obj)
    {
        radio = obj;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        // Returns early when no lookup is running, such as after an earlier cancel already cleared
        // trackInfoTask.
        if(radio.trackInfoTask == null)
            return;
        radio.trackInfoTask.cancel(true);
        radio.pendingItem = null;
        radio.trackInfoTask = null;
        radio.removeDialog(3);
    }
}
