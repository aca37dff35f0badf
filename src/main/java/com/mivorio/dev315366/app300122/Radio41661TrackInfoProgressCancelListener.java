/*
 * When the progress dialog is cancelled, stops any pending track info lookup, forgets its item and
 * task, and removes dialog 3.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41661TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener
{
    /*
     * METHODS
     */

    Radio41661TrackInfoProgressCancelListener(Radio41661 inRadio)
    {
        radio = inRadio;
    }

    public void onCancel(DialogInterface dialog)
    {
        if (radio.pendingTask != null)
        {
            radio.pendingTask.cancel(true);
            // Both fields are cleared together so no lookup is recorded as in progress.
            radio.pendingItem = null;
            radio.pendingTask = null;
            radio.removeDialog(3);
        }
    }

    /*
     * FIELDS
     */

    final Radio41661 radio;
}
