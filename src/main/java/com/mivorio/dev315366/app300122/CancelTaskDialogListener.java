/*
 * When the loading dialog is cancelled, any running track-info load is cancelled with
 * interruption, the pending item and task are cleared, and dialog 3 is removed.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
	final Radio41664 radio;
	
	CancelTaskDialogListener(Radio41664 r)
	{
		radio = r;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (radio.trackInfoLoadTask != null)
		{
			radio.trackInfoLoadTask.cancel(true);
			radio.pendingTrackItem = null;
			radio.trackInfoLoadTask = null;
			radio.removeDialog(3);
		}
	}
}
