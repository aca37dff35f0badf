/*
 * Runnable that removes the Radio41666 activity's track-info progress dialog and shows a long
 * toast saying the track info could not be fetched.
 */
package com.mivorio.dev315366.app300122;

import android.widget.Toast;

final class Radio41666UnableToGetTrackInfoRunnable implements Runnable {

	final Radio41666 radio;
	
	Radio41666UnableToGetTrackInfoRunnable(Radio41666 service) {
		
		this.radio = service;
	}
	
	@Override
	public final void run() {
		
		// 3: track info progress dialog
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
