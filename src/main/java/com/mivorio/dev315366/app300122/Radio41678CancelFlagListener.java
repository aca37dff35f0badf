/*
 * On dialog cancel, only `radio.showingTrackInfo` is cleared. Any running task and the other
 * track-info fields are left untouched.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41678CancelFlagListener implements DialogInterface.OnCancelListener {
    private final Radio41678 radio;

    Radio41678CancelFlagListener(Radio41678 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
