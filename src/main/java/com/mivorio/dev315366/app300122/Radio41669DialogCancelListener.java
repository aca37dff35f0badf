package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the info dialog is cancelled, matching the click listener.
 */
final class Radio41669DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio41669 radio;

    Radio41669DialogCancelListener(Radio41669 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
