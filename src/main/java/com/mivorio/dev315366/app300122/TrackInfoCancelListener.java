/*
 * Clears Radio41665's showingTrackInfo flag when the attached dialog is cancelled.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Radio41665 radio;
	
	TrackInfoCancelListener(Radio41665 service) {
		this.radio = service;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {

		this.radio.showingTrackInfo = false;
	}
}
