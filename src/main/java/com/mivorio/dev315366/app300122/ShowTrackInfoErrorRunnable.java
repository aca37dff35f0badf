package com.mivorio.dev315366.app300122;

/**
 * Fallback path that still opens dialog 2, showing only title and details. Here the state is refreshed
 * before the fields are filled.
 */
final class ShowTrackInfoErrorRunnable implements Runnable {
	final Radio41662 radio;
	final AudioItem item;

	ShowTrackInfoErrorRunnable(Radio41662 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoItem = null;
		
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
