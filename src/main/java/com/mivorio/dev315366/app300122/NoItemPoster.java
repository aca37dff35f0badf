package com.mivorio.dev315366.app300122;

import android.widget.Toast;

// With no item to look up, removes the getting-track-info dialog and says so in a toast.
final class NoItemPoster implements Runnable {
    final Radio41680 owner;

    NoItemPoster(Radio41680 radio) {owner = radio;}

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
