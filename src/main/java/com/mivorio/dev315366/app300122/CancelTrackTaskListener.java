/*
 * On dialog cancel, cancels any running track info task with interruption allowed, clears it and
 * its item, and removes dialog 3.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

/** Cancels the current track info task. */
final class CancelTrackTaskListener implements DialogInterface.OnCancelListener {
	final Radio41662 radio;

	CancelTrackTaskListener(Radio41662 radio)
	{
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
