/*
 * Clears the radio's showingTrackInfo flag on any button click in the dialog, whichever button it
 * was.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener
{
    /*
     * METHODS
     */

    DialogDismissListener(Radio41661 inRadio)
    {
        radio = inRadio;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }

    /*
     * FIELDS
     */

    final Radio41661 radio;
}
