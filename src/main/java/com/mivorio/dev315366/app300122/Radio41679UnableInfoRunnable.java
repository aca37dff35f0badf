/*
 * Removes dialog 3 and shows a long toast that track info could not be obtained, using the owner
 * as the Context.
 */
package com.mivorio.dev315366.app300122;

import android.widget.Toast;

final class Radio41679UnableInfoRunnable implements Runnable {
    final Radio41679 owner;

    Radio41679UnableInfoRunnable(Radio41679 radio) {owner = radio;}

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
