/*
 * Takes a stream info result, dismisses dialog 3 and drops the loader, fills the radio's track
 * info fields, then opens dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app300122;

/** Handles StreamInfo callback completion */
final class ShowStreamInfoCallback implements StreamInfoCallback {
	final Radio41663 radio;
	final AudioItem item;

	ShowStreamInfoCallback(Radio41663 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(StreamInfo si) {
		// Dismiss the loading dialog first
		radio.removeDialog(3);
		radio.trackInfoLoader = null;
		
		// A null or empty result gives only the item title and no stream status text.
		if (si == null || si == StreamInfo.empty()) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		else {
			String br = System.getProperty("line.separator");
			if (si.getDescription().length() > 0) {
				// Example: the description "Jazz" gives the title, two line separators, then
				// "Jazz".
				radio.trackInfoTitle = item.getTitle() + br + br + si.getDescription();
			}
			else {
				radio.trackInfoTitle = item.getTitle();
			}

			// The five lines are joined with the line separator; any nonzero status is shown as
			// online and 0 as offline.
			radio.trackInfoShoutcast =
					(si.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + br +
					radio.getString(R.string.metadata_current_listeners, si.getListeners(), si.getUniqueListeners()) + br +
					radio.getString(R.string.metadata_peak_listeners, si.getPeakListeners()) + br +
					radio.getString(R.string.metadata_max_listeners, si.getMaxListeners()) + br +
					radio.getString(R.string.metadata_bitrate, si.getBitrate());
		}

		// media info not available for the stream
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDetails();

		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// The pending item is cleared because the request has finished.
		radio.pendingTrackInfoItem = null;
		
		// Show the full track info dialog
		radio.showDialog(2);
		AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "7.html");
	}
}
