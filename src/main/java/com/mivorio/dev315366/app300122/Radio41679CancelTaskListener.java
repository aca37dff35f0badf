/*
 * When the dialog is cancelled during a track-info fetch, cancels that task with interruption,
 * clears pendingTrackInfoItem and the task, and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41679CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio41679 owner;

    Radio41679CancelTaskListener(Radio41679 radio) {owner = radio;}

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.trackInfoTask != null) {
            owner.trackInfoTask.cancel(true);
            owner.pendingTrackInfoItem = null;
            owner.trackInfoTask = null;
            owner.removeDialog(3);
        }
    }
}
