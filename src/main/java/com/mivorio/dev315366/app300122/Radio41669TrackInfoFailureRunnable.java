/*
 * Closes dialog 3 and shows a long toast. Unlike the error runnable, it neither clears task state
 * nor opens dialog 2.
 */
package com.mivorio.dev315366.app300122;

import android.widget.Toast;

final class Radio41669TrackInfoFailureRunnable implements Runnable {
    final Radio41669 radio;

    Radio41669TrackInfoFailureRunnable(Radio41669 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
