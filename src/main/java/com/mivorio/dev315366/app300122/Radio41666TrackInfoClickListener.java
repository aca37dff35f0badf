/*
 * Clears showingTrackInfo when any button of the dialog is clicked; which button was pressed is
 * ignored.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41666TrackInfoClickListener implements DialogInterface.OnClickListener {

	final Radio41666 radio;
	
	Radio41666TrackInfoClickListener(Radio41666 service) {
		this.radio = service;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		
		this.radio.showingTrackInfo = false;
	}
}
