/*
 * When the dialog is cancelled, interrupts the running track-info task, resets the track info,
 * clears the task and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41670TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio41670 radio;

    Radio41670TaskCancelListener(Radio41670 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            Radio41670.resetTrackInfo(this.radio);
            Radio41670.clearTrackInfoTask(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
