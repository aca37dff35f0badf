/*
 * Completes a metadata lookup for one item. It removes dialog 3, clears the loader, fills the
 * track-info fields from the metadata, and opens dialog 2 scrolled to the top.
 */
package com.mivorio.dev315366.app300122;

/** Handles MediaMetadata callback completion */
final class Radio41663ShowMetadataInfoCallback implements MetadataCallback {
	final Radio41663 radio;
	final AudioItem item;

	Radio41663ShowMetadataInfoCallback(Radio41663 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataResult(MediaMetadata metadata) {
		// Dismiss the loading dialog first
		radio.removeDialog(3);
		radio.trackInfoLoader = null;
		
		radio.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year empty.
		if (metadata != null) {
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		}
		else{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Metadata carries no station status, so the block is cleared rather than kept from an
		// earlier stream lookup.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDetails();
		
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackInfoItem = null;
		
		// Show the full track info dialog
		radio.showDialog(2);
		AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
