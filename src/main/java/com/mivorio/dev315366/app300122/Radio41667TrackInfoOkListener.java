package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41667TrackInfoOkListener implements DialogInterface.OnClickListener {

    final Radio41667 radio;

    Radio41667TrackInfoOkListener(Radio41667 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closing the track-info dialog clears the flag set when it opened.
        radio.showingTrackInfo = false;
    }
}
