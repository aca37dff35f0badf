/*
 * On dialog cancel, stops any running track-info task with interruption allowed, forgets the
 * pending item and task, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class Radio41666CancelTrackInfoTaskListener implements DialogInterface.OnCancelListener {
	final Radio41666 radio;
	
	Radio41666CancelTrackInfoTaskListener(Radio41666 service) {
		this.radio = service;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		

			if (this.radio.trackInfoTask != null) {
			
				this.radio.trackInfoTask.cancel(true);
				this.radio.pendingTrackInfoItem = null;
				this.radio.trackInfoTask = null;
				// 3: track info progress dialog
				this.radio.removeDialog(3);
			}
		}
}
