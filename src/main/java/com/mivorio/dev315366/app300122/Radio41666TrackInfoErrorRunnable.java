/*
 * Shows the track-info dialog from the item alone when its metadata could not be read. It removes
 * the progress dialog and clears the task and the pending item. Artist, album, year and stream
 * text are emptied, the title and description come from the item, and dialog 2 opens at the top.
 */
package com.mivorio.dev315366.app300122;

final class Radio41666TrackInfoErrorRunnable implements Runnable {

	final Radio41666 radio;
	final AudioItem item;
	
	Radio41666TrackInfoErrorRunnable(Radio41666 service, AudioItem item) {
		
		this.radio = service;
		this.item = item; 
	}
	
	@Override
	public final void run() {
		
		// 3: track info progress dialog
		this.radio.removeDialog(3);
		// Cleared so a later request does not see this finished task as still running.
		this.radio.trackInfoTask = null;

		this.radio.pendingTrackInfoItem = null;

		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDetails();
		
		this.radio.trackInfoScrollY = 0;

		this.radio.showingTrackInfo = true;
		// 2: track info dialog
		this.radio.showDialog(2);

		AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
