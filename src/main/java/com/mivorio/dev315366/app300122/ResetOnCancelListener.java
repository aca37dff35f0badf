package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

/**
 * Clears the showingTrackInfo flag when the track-info dialog is cancelled, so a later request can
 * show it again.
 */
final class ResetOnCancelListener implements DialogInterface.OnCancelListener
{
    final Radio41673 radio;

    ResetOnCancelListener(final Radio41673 r) {
        radio = r;
    }

    @Override
    public final void onCancel(final DialogInterface d) {
        radio.showingTrackInfo = false;
    }
}
