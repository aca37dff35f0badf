package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

/**
 * When the getting-track-info dialog is cancelled, stops the pending track-info task and forgets
 * its item. It does nothing when no task exists.
 */
final class Radio41680CrossfaderObserver implements DialogInterface.OnCancelListener {
    final Radio41680 owner;

    Radio41680CrossfaderObserver(Radio41680 radio) {owner = radio;}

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
