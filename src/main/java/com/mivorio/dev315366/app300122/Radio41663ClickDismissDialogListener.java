package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

/** Clears the track info flag when a dialog button is clicked. */
final class Radio41663ClickDismissDialogListener implements DialogInterface.OnClickListener {
	final Radio41663 radio;

	Radio41663ClickDismissDialogListener(Radio41663 radio)
	{
		this.radio = radio;
	}

	/**
	 * The which argument is ignored, so every button dismisses and clears the flag.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
