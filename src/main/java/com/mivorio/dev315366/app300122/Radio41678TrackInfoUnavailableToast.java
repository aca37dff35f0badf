/*
 * Failure path for a track-info request: it closes dialog 3 and shows a long toast, leaving the
 * task and the track-info fields as they are.
 */
package com.mivorio.dev315366.app300122;

import android.widget.Toast;

final class Radio41678TrackInfoUnavailableToast implements Runnable {
    private final Radio41678 radio;

    Radio41678TrackInfoUnavailableToast(Radio41678 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
