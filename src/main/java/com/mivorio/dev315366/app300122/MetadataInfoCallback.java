package com.mivorio.dev315366.app300122;

/**
 * Fills the track-info dialog from media metadata. Null metadata leaves artist, album and year
 * empty.
 */
final class MetadataInfoCallback implements MetadataCallback {
	final Radio41664 radio;
	final AudioItem item;
	
	MetadataInfoCallback(Radio41664 r, AudioItem i)
	{
		radio = r;
		item = i;
	}
	
	@Override
	public void onMetadata(MediaMetadata metadata) {
		radio.removeDialog(3);
		radio.clearTrackInfoLoadTask();
		radio.trackInfoTitle = item.getTitle();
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
		// Stream status text is always cleared on this path.
		radio.trackInfoShoutcast = "";
		
		radio.trackInfoUrl = item.getUrl();
		
		radio.setupTrackInfoDialogContent();
		radio.showingTrackInfo = true;
		radio.updateActionBarHome();
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
