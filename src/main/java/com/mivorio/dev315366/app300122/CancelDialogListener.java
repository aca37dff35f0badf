package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

/** Clears the track info flag when the dialog is cancelled. */
final class CancelDialogListener implements DialogInterface.OnCancelListener {
	final Radio41662 radio;

	CancelDialogListener(Radio41662 radio)
	{
		this.radio = radio;
	}

	/**
	 * Cancel resets showingTrackInfo, the same as a button click.
	 */
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
