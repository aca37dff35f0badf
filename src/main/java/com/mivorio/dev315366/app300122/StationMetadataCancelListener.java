/*
 * When the metadata dialog is cancelled, an in-flight trackInfoTask is cancelled with
 * interruption, the pending item and task are cleared, and dialog 3 is removed; with no task,
 * nothing happens.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class StationMetadataCancelListener implements DialogInterface.OnCancelListener {
    final Radio41676 radio;

    StationMetadataCancelListener(final Radio41676 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoItem = null;
            this.radio.trackInfoTask = null;
            this.radio.removeDialog(3);
        }
    }
}
