package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

/** Clears the track info flag when the dialog is cancelled. */
final class Radio41663CancelDialogListener implements DialogInterface.OnCancelListener {
	final Radio41663 radio;

	Radio41663CancelDialogListener(Radio41663 radio)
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
