/*
 * On dialog cancel, a running track-info task is cancelled with interruption, the pending item and
 * task are cleared, and dialog 3 is removed. With no task running, nothing happens.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41677TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    private final Radio41677 radio;

    Radio41677TrackInfoCancelListener(Radio41677 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.pendingTrackInfoItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
