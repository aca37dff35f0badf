/*
 * Removes dialog 3 and shows the unable_to_get_track_info text as a long toast, leaving the
 * pending and showing state untouched.
 */
package com.mivorio.dev315366.app300122;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable
{
    /*
     * METHODS
     */

    TrackInfoErrorToast(Radio41661 inRadio)
    {
        radio = inRadio;
    }

    public void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    /*
     * FIELDS
     */

    final Radio41661 radio;
}
