/*
 * Clears the Radio41677 track-info showing flag when a dialog is cancelled, whatever dialog it is
 * attached to.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
    private final Radio41677 radio;

    CancelFlagListener(Radio41677 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
