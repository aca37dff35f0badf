/*
 * Removes dialog 3 from the Radio41677 screen and shows a long toast with the
 * unable-to-get-track-info message.
 */
package com.mivorio.dev315366.app300122;

import android.widget.Toast;

final class TrackInfoUnavailableToast implements Runnable {
    private final Radio41677 radio;

    TrackInfoUnavailableToast(Radio41677 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
