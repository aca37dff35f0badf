package com.mivorio.dev315366.app300122;

/**
 * Fallback path that still opens dialog 2, showing only title and description. Here the state is refreshed
 * before the fields are filled.
 */
final class Radio41663ShowTrackInfoErrorRunnable implements Runnable {
	final Radio41663 radio;
	final AudioItem item;

	Radio41663ShowTrackInfoErrorRunnable(Radio41663 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoLoader = null;
		radio.pendingTrackInfoItem = null;
		
		// Show the track info dialog immediately with default values
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDetails();
		
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
