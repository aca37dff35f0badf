package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog 3 stops the pending track-info lookup and clears its request; with
 * no lookup running it does nothing.
 */
final class Radio41671TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio41671 radio;

    Radio41671TrackInfoProgressCancelListener(Radio41671 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.pendingTrackItem = null;
            this.radio.trackInfoTask = null;
            this.radio.removeDialog(3);
        }
    }
}
