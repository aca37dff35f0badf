package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41667TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Radio41667 radio;

    Radio41667TrackInfoCancelListener(Radio41667 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the track-info dialog clears the flag set when it opened.
        radio.showingTrackInfo = false;
    }
}
