/*
 * Each run shows the current-time view if ready is true and hides it otherwise, then flips ready,
 * so repeated runs make the view blink; nothing happens while the view is null.
 */
package com.mivorio.dev315366.app300122;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable {

	final Radio41666 radio;
	
	BlinkVisibilityRunnable(Radio41666 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {

		if (this.radio.currentTimeView != null) {
			
			if (this.radio.ready) {
				this.radio.currentTimeView.setVisibility(View.VISIBLE);
			
			} else {
				this.radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			this.radio.ready = !this.radio.ready;
		}
	}
}
