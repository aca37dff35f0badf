/*
 * Scrolls the given view to x 0 and the radio's stored trackInfoScrollY; the info callbacks reset
 * that value to 0 before opening a dialog.
 */
package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

final class Radio41663ScrollToPositionRunnable implements Runnable {
	final Radio41663 radio;
	final ScrollView view;

	Radio41663ScrollToPositionRunnable(Radio41663 radio, ScrollView view)
	{
		this.radio = radio;
		this.view = view;
	}

	public final void run() {
		this.view.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
