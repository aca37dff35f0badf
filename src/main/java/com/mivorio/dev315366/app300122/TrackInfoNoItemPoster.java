package com.mivorio.dev315366.app300122;

import android.widget.Toast;

final class TrackInfoNoItemPoster implements Runnable {

    final Radio41667 radio;

    TrackInfoNoItemPoster(Radio41667 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // Closes the "please wait" dialog, then says the info could not be had.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
