/*
 * On cancel of the metadata dialog, a running infoTask is cancelled with interruption,
 * pendingTrackItem and infoTask are cleared, and dialog 3 is removed; without a task, nothing
 * changes.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class StreamMetadataCancelListener implements DialogInterface.OnCancelListener {
    final Radio41675 radio;

    StreamMetadataCancelListener(final Radio41675 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        if (this.radio.infoTask != null) {
            this.radio.infoTask.cancel(true);
            this.radio.pendingTrackItem = null;
            this.radio.infoTask = null;
            this.radio.removeDialog(3);
        }
    }
}
