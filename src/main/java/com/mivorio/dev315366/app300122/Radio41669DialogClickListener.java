package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

/**
 * Any button press clears showingTrackInfo. The value of which is ignored.
 */
final class Radio41669DialogClickListener implements DialogInterface.OnClickListener {
    final Radio41669 radio;

    Radio41669DialogClickListener(Radio41669 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
