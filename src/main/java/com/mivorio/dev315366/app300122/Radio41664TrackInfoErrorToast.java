/*
 * Runnable for the Radio41664 activity that removes its dialog with id 3 and shows a long toast
 * that track info is unavailable.
 */
package com.mivorio.dev315366.app300122;

import android.widget.Toast;

final class Radio41664TrackInfoErrorToast implements Runnable {
	final Radio41664 radio;
	
	Radio41664TrackInfoErrorToast(Radio41664 r)
	{
		radio = r;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
