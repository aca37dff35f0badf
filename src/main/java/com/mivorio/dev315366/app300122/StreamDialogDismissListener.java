/*
 * Cancelling the track-info dialog clears showingTrackInfo on the Radio41675 instance, matching
 * what a button click does.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class StreamDialogDismissListener implements DialogInterface.OnCancelListener {
    final Radio41675 radio;

    StreamDialogDismissListener(final Radio41675 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
