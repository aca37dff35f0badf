/*
 * When the dialog is cancelled, interrupts the running info task and clears the pending track, the
 * task reference and dialog 3. If no task is set, it does nothing.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio41668 radio;

    TaskCancelListener(Radio41668 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.infoTask != null) {
            this.radio.infoTask.cancel(true);
            this.radio.pendingTrack = null;
            this.radio.infoTask = null;
            this.radio.removeDialog(3);
        }
    }
}
