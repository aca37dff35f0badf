package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 aborts the pending info fetch and clears its state.
 */
final class Radio41669TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio41669 radio;

    Radio41669TaskCancelListener(Radio41669 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens once trackInfoTask is null, so a late cancel has no effect.
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.pendingTrackInfoItem = null;
            this.radio.trackInfoTask = null;
            this.radio.removeDialog(3);
        }
    }
}
