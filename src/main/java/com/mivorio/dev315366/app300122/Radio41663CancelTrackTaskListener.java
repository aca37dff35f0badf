/*
 * If a track-info loader is running, it is cancelled with interruption, its item is forgotten and
 * dialog 3 is removed; with no loader, nothing happens.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

/** Cancels the current track info task. */
final class Radio41663CancelTrackTaskListener implements DialogInterface.OnCancelListener {
	final Radio41663 radio;

	Radio41663CancelTrackTaskListener(Radio41663 radio)
	{
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoLoader != null) {
			radio.trackInfoLoader.cancel(true);
			radio.pendingTrackInfoItem = null;
			radio.trackInfoLoader = null;
			radio.removeDialog(3);
		}
	}
}
