/*
 * Runnable that scrolls the given ScrollView to the Radio41665 activity's trackInfoScrollY, which
 * is read at run time and not at construction.
 */
package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

final class Radio41665ScrollToPositionRunnable implements Runnable {

	final Radio41665 radio;
	final ScrollView scrollView;
	
	Radio41665ScrollToPositionRunnable(Radio41665 service, ScrollView scrollView) {
		
		this.radio = service;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
