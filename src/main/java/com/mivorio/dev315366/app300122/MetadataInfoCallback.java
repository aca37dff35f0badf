/*
 * Takes a media metadata result and fills the radio's track-info fields from it. It then removes
 * the loading dialog 3, shows dialog 2 scrolled to the top and logs an analytics event.
 */
package com.mivorio.dev315366.app300122;

final class MetadataInfoCallback implements MetadataCallback {
	final Radio41664 radio;
	final AudioItem item;
	
	MetadataInfoCallback(Radio41664 r, AudioItem i)
	{
		radio = r;
		item = i;
	}
	
	@Override
	public void onMetadataResult(MediaMetadata metadata) {
		radio.removeDialog(3);
		radio.trackInfoLoadTask = null;
		radio.trackInfoTitle = item.getTitle();
		// A null result sets artist, album and year to empty strings, so these fields never keep
		// values from an earlier track.
		if (metadata != null)
		{
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		
		radio.trackInfoDescription = item.getDetails();
		
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackItem = null;
		radio.showDialog(2);
		AnalyticsHelper.sendEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
