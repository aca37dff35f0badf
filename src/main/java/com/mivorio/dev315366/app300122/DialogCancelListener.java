/*
 * Clears the radio's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio41664 radio;
	
	DialogCancelListener(Radio41664 r)
	{
		radio = r;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
