/*
 * Clears the radio's showingTrackInfo flag when the dialog it listens to is cancelled, for example
 * by the back key.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41670DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio41670 radio;

    Radio41670DialogCancelListener(Radio41670 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
