/*
 * Handles the metadata result for one track. It removes the progress dialog, clears the task,
 * fills the track-info fields and opens dialog 2 scrolled to the top. The title and description
 * always come from the item, and the stream text is always emptied.
 */
package com.mivorio.dev315366.app300122;

final class Radio41666TrackInfoMetadataCallback implements MetadataCallback {

	final Radio41666 radio;
	final AudioItem item;
	
	Radio41666TrackInfoMetadataCallback(Radio41666 service, AudioItem item) {
		
		this.radio = service;
		this.item = item;
	}
	
	@Override
	public final void onMetadataResult(MediaMetadata metadata) {
		
		// 3: track info progress dialog
		this.radio.removeDialog(3);
		this.radio.trackInfoTask = null;

		this.radio.trackInfoTitle = this.item.getTitle();

		// Null metadata empties artist, album and year, so no values are left over from an earlier
		// track.
		if (metadata != null) {
			this.radio.trackInfoArtist = metadata.getArtist();
			this.radio.trackInfoAlbum = metadata.getAlbum();
			this.radio.trackInfoYear = metadata.getYear();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDetails();

		this.radio.trackInfoScrollY = 0;

		this.radio.showingTrackInfo = true;
		// Cleared before the dialog opens, as no request is pending any more.
		this.radio.pendingTrackInfoItem = null;
		
		// 2: track info dialog
		this.radio.showDialog(2);
		
		AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
