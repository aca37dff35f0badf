package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

/**
 * Clears the showingTrackInfo flag whenever a dialog button is pressed, whichever button that is.
 */
final class ResetOnClickListener implements DialogInterface.OnClickListener
{
    final Radio41673 radio;

    ResetOnClickListener(final Radio41673 r) {
        radio = r;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        radio.showingTrackInfo = false;
    }
}
