package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

/** Clears the track info flag when a dialog button is clicked. */
final class ClickDismissDialogListener implements DialogInterface.OnClickListener {
	final Radio41662 radio;

	ClickDismissDialogListener(Radio41662 radio)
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
