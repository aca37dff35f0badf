/*
 * Handles cancelling the track-info loading dialog by cancelling the running task and clearing its
 * pending item and task reference.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener
{
    final Radio41673 radio;

    CancelLoadListener(final Radio41673 r) {
        radio = r;
    }

    @Override
    public final void onCancel(final DialogInterface d) {
        if (radio.trackInfoTask != null) {
            // Passing true lets a running task be interrupted; the dialog with id 3 is removed
            // only when a task existed.
            radio.trackInfoTask.cancel(true);
            radio.pendingTrackItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
