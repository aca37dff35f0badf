/*
 * Handles stream info fetched for one track. It removes dialog 3, clears the task, fills the
 * activity's track-info fields and shows dialog 2. Without info, only the item's title and details
 * are used. With info, the description is appended to the title after a blank line, and a status
 * block with listeners, peak, maximum and bitrate is built.
 */
package com.mivorio.dev315366.app300122;

final class Radio41665TrackInfoCallback implements StreamInfoCallback {
	final Radio41665 radio;
	final AudioItem item;
	
	Radio41665TrackInfoCallback(Radio41665 r, AudioItem i)
	{
		radio = r;
		item = i;
	}
	
	@Override
	public void onTrackInfo(StreamInfo streamInfo) {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		// Null and a reference match with StreamInfo.empty() are both treated as no data.
		if (streamInfo == null || streamInfo == StreamInfo.empty())
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		else
		{
			final String newLine = System.getProperty("line.separator");
			if (streamInfo.getDescription().length() > 0)
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + streamInfo.getDescription();
			else
				radio.trackInfoTitle = item.getTitle();
			
			StringBuilder sb2 = new StringBuilder();
			// A status of 0 counts as offline and any other value as online. Lines are joined with
			// the platform separator, with none after the bitrate.
			sb2.append((streamInfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))).append(newLine);
			sb2.append(radio.getString(R.string.metadata_current_listeners, streamInfo.getListeners(), streamInfo.getUniqueListeners())).append(newLine);
			sb2.append(radio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners())).append(newLine);
			sb2.append(radio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners())).append(newLine);
			sb2.append(radio.getString(R.string.metadata_bitrate, streamInfo.getBitrate()));
			radio.trackInfoShoutcast = sb2.toString();
		}
		// Stream info has no artist, album or year, so these are always cleared here.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDetails();
		
		// Reset so the dialog opens scrolled to the top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackInfoItem = null;
		radio.showDialog(2);
		AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "7.html");
	}
}
