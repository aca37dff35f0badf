/*
 * Clears the Radio41666 activity's showingTrackInfo flag when the dialog this listener is attached
 * to is cancelled.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41666TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Radio41666 radio;
	
	Radio41666TrackInfoCancelListener(Radio41666 service) {
		this.radio = service;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {

		this.radio.showingTrackInfo = false;
	}
}
