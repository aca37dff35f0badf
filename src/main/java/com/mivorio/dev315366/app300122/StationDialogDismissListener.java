/*
 * Cancelling the track-info dialog, such as by back press, clears radio.showingTrackInfo just as a
 * button click does.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class StationDialogDismissListener implements DialogInterface.OnCancelListener {
    final Radio41676 radio;

    StationDialogDismissListener(final Radio41676 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
