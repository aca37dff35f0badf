/*
 * Clears the radio's showingTrackInfo flag when any button of the dialog it listens to is clicked,
 * whichever button it is.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41670DialogClickListener implements DialogInterface.OnClickListener {
    final Radio41670 radio;

    Radio41670DialogClickListener(Radio41670 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
