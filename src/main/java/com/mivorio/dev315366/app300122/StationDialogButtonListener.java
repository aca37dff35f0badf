/*
 * Any button of the track-info dialog clears radio.showingTrackInfo, the flag the metadata
 * callbacks set before showing dialog 2.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class StationDialogButtonListener implements DialogInterface.OnClickListener {
    final Radio41676 radio;

    StationDialogButtonListener(final Radio41676 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        this.radio.showingTrackInfo = false;
    }
}
