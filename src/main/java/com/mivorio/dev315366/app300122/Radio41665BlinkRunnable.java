/*
 * Shows or hides Radio41665's elapsed-time view according to blinkOn, then flips the flag, so
 * successive runs alternate visibility.
 */
package com.mivorio.dev315366.app300122;

import android.view.View;

final class Radio41665BlinkRunnable implements Runnable {
	final Radio41665 radio;
	
	Radio41665BlinkRunnable(Radio41665 r)
	{
		radio = r;
	}
	
	@Override
	public void run() {
		// With no time view, blinkOn is left unchanged.
		if (radio.currentTimeView != null)
		{
			if (radio.blinkOn)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			radio.blinkOn = !radio.blinkOn;
		}
	}
}
