package com.mivorio.dev315366.app300122;

/**
 * Shows the track info dialog when reading metadata failed. Only the title and path are filled;
 * artist, album, year and Shoutcast text stay empty.
 */
final class TrackInfoErrorRunnableV2 implements Runnable {

	final Radio41666 radio;
	final AudioItem item;
	
	TrackInfoErrorRunnableV2(Radio41666 service, AudioItem item) {
		
		this.radio = service;
		this.item = item; 
	}
	
	@Override
	public final void run() {
		
		// 3: track info progress dialog
		this.radio.removeDialog(3);
		this.radio.removeCurrentTrackInfoTask();

		this.radio.resetTrackInfoDialog();

		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoPath = this.item.getPath();
		
		this.radio.setupTrackInfoAlert();

		this.radio.showingTrackInfo = true;
		// 2: track info dialog
		this.radio.showDialog(2);

		AnalyticsHelper.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
