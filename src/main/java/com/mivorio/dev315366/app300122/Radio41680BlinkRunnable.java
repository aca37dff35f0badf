/*
 * Each run applies the current blinkVisible value to timeCurrentView and then inverts it, so
 * successive runs alternate VISIBLE and INVISIBLE. It does nothing while the view is null and does
 * not repost itself.
 */
package com.mivorio.dev315366.app300122;

import android.view.View;

// Toggles the visibility of the time view so that it blinks.
final class Radio41680BlinkRunnable implements Runnable {
    final Radio41680 owner;

    Radio41680BlinkRunnable(Radio41680 radio) {owner = radio;}

    @Override
    public final void run() {
        if (owner.timeCurrentView != null) {
            if (owner.blinkVisible) owner.timeCurrentView.setVisibility(View.VISIBLE);
            else owner.timeCurrentView.setVisibility(View.INVISIBLE);
            Radio41680 radio = owner;
            boolean visible;
            if (!owner.blinkVisible) visible = true;
            else visible = false;
            radio.blinkVisible = visible;
        }
    }
}
