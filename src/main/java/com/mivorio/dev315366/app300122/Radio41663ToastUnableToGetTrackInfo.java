/*
 * Runnable for the Radio41663 activity that removes its dialog with id 3 and shows a long toast
 * saying track info could not be fetched.
 */
package com.mivorio.dev315366.app300122;

import android.widget.Toast;

final class Radio41663ToastUnableToGetTrackInfo implements Runnable {
	final Radio41663 radio;

	Radio41663ToastUnableToGetTrackInfo(Radio41663 radio)
	{
		this.radio = radio;
	}

	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
