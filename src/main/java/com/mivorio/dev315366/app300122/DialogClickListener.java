/*
 * Clears the radio's showingTrackInfo flag on any click in the dialog it is attached to, whichever
 * button was pressed.
 */
package com.mivorio.dev315366.app300122;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	final Radio41664 radio;
	
	DialogClickListener(Radio41664 r)
	{
		radio = r;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
