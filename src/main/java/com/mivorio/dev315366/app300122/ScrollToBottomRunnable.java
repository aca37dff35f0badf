/*
 * Restores the given scroll view to the radio's saved vertical offset trackInfoScrollY, with the
 * horizontal offset at 0.
 */
package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
	final Radio41664 radio;
	final ScrollView scrollView;
	
	ScrollToBottomRunnable(Radio41664 r, ScrollView s)
	{
		radio = r;
		scrollView = s;
	}
	
	@Override
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
