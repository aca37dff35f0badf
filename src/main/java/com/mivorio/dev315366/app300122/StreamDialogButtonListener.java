/*
 * Any button of the track-info dialog clears showingTrackInfo on the Radio41675 it was built with,
 * marking the dialog as no longer shown.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class StreamDialogButtonListener implements DialogInterface.OnClickListener {
    final Radio41675 radio;

    StreamDialogButtonListener(final Radio41675 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        this.radio.showingTrackInfo = false;
    }
}
