/*
 * On any button click in the dialog, clears the owner's showingTrackInfo flag; which button was
 * pressed is ignored.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41678DismissClickListener implements DialogInterface.OnClickListener {
    final Radio41678 owner;

    Radio41678DismissClickListener(Radio41678 radio) {owner = radio;}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
}
