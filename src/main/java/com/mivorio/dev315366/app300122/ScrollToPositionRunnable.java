/*
 * Scrolls the given ScrollView to the radio's saved trackInfoScrollY, keeping x at 0.
 */
package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
	final Radio41662 radio;
	final ScrollView view;

	ScrollToPositionRunnable(Radio41662 radio, ScrollView view)
	{
		this.radio = radio;
		this.view = view;
	}

	public final void run() {
		this.view.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
