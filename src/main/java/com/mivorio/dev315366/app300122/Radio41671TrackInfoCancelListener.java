package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

/**
 * Clears the second radio screen's track-info flag when dialog 2 is cancelled.
 */
final class Radio41671TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio41671 radio;

    Radio41671TrackInfoCancelListener(Radio41671 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
