/*
 * Runnable that scrolls the given ScrollView to the Radio41666 activity's trackInfoScrollY, which
 * is read at run time and not at construction.
 */
package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

final class Radio41666ScrollToPositionRunnable implements Runnable {

	final Radio41666 radio;
	final ScrollView scrollView;
	
	Radio41666ScrollToPositionRunnable(Radio41666 service, ScrollView scrollView) {
		
		this.radio = service;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
