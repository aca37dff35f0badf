/*
 * Dismisses the radio activity's dialog 3 and shows a long toast telling the user that track info
 * could not be retrieved.
 */
package com.mivorio.dev315366.app300122;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Radio41670 radio;

    UnableToGetInfoRunnable(Radio41670 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
