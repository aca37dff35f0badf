/*
 * When the dialog is cancelled, clears the owner's showingTrackInfo flag and does nothing else.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41679StopDismissListener implements DialogInterface.OnCancelListener {
    final Radio41679 owner;

    Radio41679StopDismissListener(Radio41679 radio) {owner = radio;}

    @Override
    public final void onCancel(DialogInterface dialog) {owner.showingTrackInfo = false;}
}
