/*
 * Clears the Radio41677 track-info showing flag when any dialog button is pressed, whichever
 * button it was.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {
    private final Radio41677 radio;

    ClickFlagListener(Radio41677 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
