/*
 * Clears showingTrackInfo when the track-info dialog is cancelled, the same effect the click
 * listener has on a button press.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41668DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio41668 radio;

    Radio41668DialogCancelListener(Radio41668 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
