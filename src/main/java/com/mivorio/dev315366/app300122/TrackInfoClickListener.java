/*
 * Clears Radio41665's showingTrackInfo flag on any button click in the attached dialog, whatever
 * the button index.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class TrackInfoClickListener implements DialogInterface.OnClickListener {

	final Radio41665 radio;
	
	TrackInfoClickListener(Radio41665 service) {
		this.radio = service;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		
		this.radio.showingTrackInfo = false;
	}
}
