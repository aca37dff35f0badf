/*
 * Each run flips the elapsed-time view between visible and invisible, with extraOptionsEnabled
 * holding the current phase; a null view leaves everything unchanged.
 */
package com.mivorio.dev315366.app300122;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {
	final Radio41663 radio;

	BlinkIndicatorRunnable(Radio41663 radio)
	{
		this.radio = radio;
	}

	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.extraOptionsEnabled) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.extraOptionsEnabled = !radio.extraOptionsEnabled;
		}
	}
}
