package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41667TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {

    final Radio41667 radio;

    Radio41667TrackInfoProgressCancelListener(Radio41667 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the "please wait" dialog stops the running lookup and forgets its track.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.pendingTrack = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
