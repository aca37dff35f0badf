/*
 * Clears the radio's showingTrackInfo flag when the dialog is cancelled, the same reset
 * DialogDismissListener makes on a button click.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41661TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
    /*
     * METHODS
     */

    Radio41661TrackInfoCancelListener(Radio41661 inRadio)
    {
        radio = inRadio;
    }

    public void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }

    /*
     * FIELDS
     */

    final Radio41661 radio;
}
