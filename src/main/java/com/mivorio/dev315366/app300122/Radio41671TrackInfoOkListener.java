package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

/**
 * Clears the second radio screen's track-info flag when any button of dialog 2 is clicked.
 */
final class Radio41671TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio41671 radio;

    Radio41671TrackInfoOkListener(Radio41671 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
