/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched; it must run on the main thread.
 */
package com.mivorio.dev315366.app300122;

import android.widget.Toast;

final class Radio41660ToastTask
            implements Runnable
{

    final com.mivorio.dev315366.app300122.Radio41660 radio;

    Radio41660ToastTask(com.mivorio.dev315366.app300122.Radio41660 obj)
    {
        radio = obj;
    }

    public void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
