package com.mivorio.dev315366.app300122;

import android.widget.Toast;

/**
 * Reports a failed track-info lookup by closing the loading dialog and showing a long toast.
 */
final class ToastErrorTask implements Runnable
{
    final Radio41673 radio;

    ToastErrorTask(final Radio41673 r) {
        radio = r;
    }

    @Override
    public final void run() {
        // Removes dialog id 3 before the toast appears, so the loading dialog does not stay on
        // screen after the failure.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
