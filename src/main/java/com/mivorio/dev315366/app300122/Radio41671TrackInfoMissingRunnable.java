package com.mivorio.dev315366.app300122;

import android.widget.Toast;

/**
 * With no track to look up, closes the progress dialog 3 and says so in a long toast.
 */
final class Radio41671TrackInfoMissingRunnable implements Runnable {
    final Radio41671 radio;

    Radio41671TrackInfoMissingRunnable(Radio41671 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
