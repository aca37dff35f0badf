/*
 * When the dialog is cancelled during a track-info fetch, cancels that task with interruption,
 * clears the pending item and task, and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41678CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio41678 owner;

    Radio41678CancelTaskListener(Radio41678 radio) {owner = radio;}

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.trackInfoTask != null) {
            owner.trackInfoTask.cancel(true);
            owner.pendingTrackItem = null;
            owner.trackInfoTask = null;
            owner.removeDialog(3);
        }
    }
}
