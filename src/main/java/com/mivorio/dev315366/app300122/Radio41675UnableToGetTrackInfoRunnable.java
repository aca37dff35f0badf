/*
 * Failure path for a track-info request: it closes dialog 3 and shows a long toast, leaving
 * `infoTask` and every track-info field unchanged.
 */
package com.mivorio.dev315366.app300122;

import android.widget.Toast;

final class Radio41675UnableToGetTrackInfoRunnable implements Runnable {
    final Radio41675 radio;

    Radio41675UnableToGetTrackInfoRunnable(final Radio41675 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
