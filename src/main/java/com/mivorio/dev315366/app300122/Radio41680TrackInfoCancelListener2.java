package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

/**
 * Clears the track-info flag when the dialog is cancelled.
 */
final class Radio41680TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio41680 owner;

    Radio41680TrackInfoCancelListener2(Radio41680 radio) {owner = radio;}

    @Override
    public final void onCancel(DialogInterface dialog) {owner.showingTrackInfo = false;}
}
