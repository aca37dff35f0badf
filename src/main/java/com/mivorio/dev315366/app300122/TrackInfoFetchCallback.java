/*
 * Turns one stream-stats reply into the Radio41659 track-info state. onTrackInfo removes dialog 3
 * and drops the finished infoTask. It then writes the title, the stats text and the item's details
 * into the radio's fields, opens dialog 2 and logs an analytics event. The item is fixed at
 * construction, so each lookup needs its own instance.
 */
package com.mivorio.dev315366.app300122;

/**
 * Copies a stream's server stats for one item into the radio's track-info fields, then opens the
 * track-info dialog.
 */
final class TrackInfoFetchCallback
            implements com.mivorio.dev315366.app300122.StreamInfoCallback
{

    final com.mivorio.dev315366.app300122.AudioItem item;
    final com.mivorio.dev315366.app300122.Radio41659 radio;

    TrackInfoFetchCallback(com.mivorio.dev315366.app300122.Radio41659 obj, com.mivorio.dev315366.app300122.AudioItem audioitem)
    {
        radio = obj;
        item = audioitem;
    }

    public void onTrackInfo(StreamInfo streaminfo)
    {
        radio.removeDialog(3);
        radio.infoTask = null;
        // No info, or the empty instance, gives just the item title and no status block.
        if (streaminfo == null || streaminfo == StreamInfo.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            String s = System.getProperty("line.separator");
            // An empty song title leaves only the item title, with no trailing blank lines.
            if (streaminfo.getDescription().length() > 0)
                radio.trackInfoTitle = item.getTitle() + s + s + streaminfo.getDescription();
            else
                radio.trackInfoTitle = item.getTitle();
            // Any non-zero status counts as online; only 0 shows offline.
            String status = radio.getString(streaminfo.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            // Five lines joined by the platform separator, none after the last: status, current
            // with unique listeners, peak, max, bitrate.
            radio.trackInfoShoutcast = status + s
                    + radio.getString(R.string.metadata_current_listeners, streaminfo.getListeners(), streaminfo.getUniqueListeners()) + s
                    + radio.getString(R.string.metadata_peak_listeners, streaminfo.getPeakListeners()) + s
                    + radio.getString(R.string.metadata_max_listeners, streaminfo.getMaxListeners()) + s
                    + radio.getString(R.string.metadata_bitrate, streaminfo.getBitrate());
        }
        // Stream stats carry no tags, so artist, album and year are blanked whichever branch ran.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDetails();
        // Every shown field has now been overwritten, so nothing from an earlier item is left when
        // showDialog(2) runs.
        radio.trackInfoScrollY = 0;
        radio.trackInfoShowing = true;
        radio.pendingTrack = null;
        radio.showDialog(2);
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
