package com.mivorio.dev315366.app300122;

/**
 * After a failed load, opens the track-info dialog with only the title and description. Every other field
 * is cleared.
 */
final class ErrorTrackInfoRunnable implements Runnable {
	final Radio41664 radio;
	final AudioItem item;
	
	ErrorTrackInfoRunnable(Radio41664 r, AudioItem i)
	{
		radio = r;
		item = i;
	}
	
	@Override
	public void run() {
		radio.removeDialog(3);
		radio.trackInfoLoadTask = null;
		radio.pendingTrackItem = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDetails();
		
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		AnalyticsHelper.sendEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
