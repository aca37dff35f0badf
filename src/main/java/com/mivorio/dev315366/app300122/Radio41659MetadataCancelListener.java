/*
 * On cancel of dialog 3 during a metadata lookup, cancels the running infoTask, drops pendingTrack
 * and removes dialog 3.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41659MetadataCancelListener
            implements android.content.DialogInterface.OnCancelListener
{

    final com.mivorio.dev315366.app300122.Radio41659 radio;

    Radio41659MetadataCancelListener(com.mivorio.dev315366.app300122.Radio41659 obj)
    {
        radio = obj;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        // Returns early when no lookup is running, for example on a second cancel after the first
        // cleared infoTask.
        if (radio.infoTask == null)
            return;
        radio.infoTask.cancel(true);
        radio.pendingTrack = null;
        radio.infoTask = null;
        radio.removeDialog(3);
    }
}
