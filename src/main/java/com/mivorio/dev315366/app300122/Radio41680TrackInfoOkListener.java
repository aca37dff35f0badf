package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

/**
 * Clears the track-info flag when the dialog's button is clicked.
 */
final class Radio41680TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio41680 owner;

    Radio41680TrackInfoOkListener(Radio41680 radio) {owner = radio;}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
}
