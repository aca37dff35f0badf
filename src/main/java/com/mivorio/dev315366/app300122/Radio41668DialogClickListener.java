/*
 * Any dialog button clears showingTrackInfo, whatever which is, the same effect the cancel
 * listener has on a cancel.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41668DialogClickListener implements DialogInterface.OnClickListener {
    final Radio41668 radio;

    Radio41668DialogClickListener(Radio41668 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
