/*
 * Receives stream metadata for an item and fills the track info fields on Radio41666 before
 * opening the track info dialog. It first removes the progress dialog and drops the task
 * reference. Usable info gives a title with the description appended after a blank line when there
 * is one, plus a status block of online state, listener counts, peak, maximum and bitrate. Null or
 * the empty marker gives only the title. Artist, album and year are always cleared, and the dialog
 * opens scrolled to the top.
 */
package com.mivorio.dev315366.app300122;

final class StreamTrackInfoCallback implements StreamInfoCallback {

	final Radio41666 radio;
	final AudioItem item;
	
	StreamTrackInfoCallback(Radio41666 radio, AudioItem item) {
		
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(StreamInfo info) {
		
		// 3: track info progress dialog
		this.radio.removeDialog(3);
		this.radio.trackInfoTask = null;

		if (info != null &&
			info != StreamInfo.empty()) {
			
			String eol = System.getProperty("line.separator");
			
			if (info.getDescription().length() > 0) {
				
				this.radio.trackInfoTitle = this.item.getTitle() + eol + eol + info.getDescription();
				
			} else {
				
				this.radio.trackInfoTitle = this.item.getTitle();
			}

			// Any non-zero status counts as online.
			String status = info.getStatus() != 0 ?
					this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
					
			int current = info.getListeners();
			int max = info.getMaxListeners();
			int limit = info.getUniqueListeners();
			int peak = info.getPeakListeners();
			int bitrate = info.getBitrate();
			
			StringBuilder sb = new StringBuilder();
			sb.append(status);
			sb.append(eol);
			// This line takes two values: the current listener count and the unique listener count.
			sb.append(this.radio.getString(R.string.metadata_current_listeners, current, limit));
			sb.append(eol);
			sb.append(this.radio.getString(R.string.metadata_peak_listeners, peak));
			sb.append(eol);
			sb.append(this.radio.getString(R.string.metadata_max_listeners, max));
			sb.append(eol);
			sb.append(this.radio.getString(R.string.metadata_bitrate, bitrate));
			
			this.radio.trackInfoShoutcast = sb.toString();

		} else {
			
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}
		
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoDescription = this.item.getDetails();

		this.radio.trackInfoScrollY = 0;

		this.radio.showingTrackInfo = true;
		this.radio.pendingTrackInfoItem = null;
		
		// 2: track info dialog
		this.radio.showDialog(2);
		
		AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "7.html");
	}
}
