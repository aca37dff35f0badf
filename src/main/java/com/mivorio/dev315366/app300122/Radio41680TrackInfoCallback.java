/*
 * Receives stream statistics for an item and opens the track-info dialog. It removes dialog 3 and
 * clears the task. With usable info, the title gains the stream description and the shoutcast text
 * lists status, listeners, peak, maximum and bitrate, one per line. Otherwise that text is empty.
 * Artist, album and year are always cleared, details come from the item, scroll is reset,
 * pendingTrackItem is released, and dialog 2 is shown and logged.
 */
package com.mivorio.dev315366.app300122;

final class Radio41680TrackInfoCallback implements StreamInfoCallback {
    final AudioItem item;
    final Radio41680 owner;

    Radio41680TrackInfoCallback(Radio41680 radio, AudioItem audioItem) {
        owner = radio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(StreamInfo info) {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        // The empty check uses reference identity, so it matches only the exact instance
        // StreamInfo.empty() returns.
        if (info != null && info != StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");
            // Example: title "Station A" with description "Jazz" gives "Station A", a blank line,
            // then "Jazz", using the platform line separator.
            if (info.getDescription().length() > 0) owner.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(newline).append(newline).append(info.getDescription()).toString();
            else owner.trackInfoTitle = item.getTitle();
            String status;
            // Any nonzero status counts as online.
            if (info.getStatus() != 0) status = owner.getString(R.string.metadata_status_online);
            else status = owner.getString(R.string.metadata_status_offline);
            // The current-listeners line takes two format arguments, the total and the unique
            // listener count; each other line takes one.
            owner.trackInfoShoutcast = (new StringBuilder()).append(status).append(newline).append(owner.getString(R.string.metadata_current_listeners, new Object[]{
                    Integer.valueOf(info.getListeners()), Integer.valueOf(info.getUniqueListeners())
            })).append(newline).append(owner.getString(R.string.metadata_peak_listeners, new Object[]{
                    Integer.valueOf(info.getPeakListeners())
            })).append(newline).append(owner.getString(R.string.metadata_max_listeners, new Object[]{
                    Integer.valueOf(info.getMaxListeners())
            })).append(newline).append(owner.getString(R.string.metadata_bitrate, new Object[]{
                    Integer.valueOf(info.getBitrate())
            })).toString();
        } else {
            // Without usable info, only the item's own title is shown.
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = "";
        }
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoDescription = item.getDetails();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.pendingTrackItem = null;
        owner.showDialog(2);
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
