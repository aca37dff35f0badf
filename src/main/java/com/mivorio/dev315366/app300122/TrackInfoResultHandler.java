/*
 * Handles the reply of one track's stream-stats lookup for a Radio41667. onTrackInfo removes
 * dialog 3 and forgets trackInfoTask. It rewrites each track-info field, either from the stats or
 * from the track alone, then shows dialog 2 and logs the event with the label 7.html.
 */
package com.mivorio.dev315366.app300122;

/**
 * Copies a stream's server stats for one track into the activity's track-info fields, then opens
 * the track-info dialog.
 */
final class TrackInfoResultHandler implements StreamInfoCallback {

    final Radio41667 radio;
    final AudioItem track;

    TrackInfoResultHandler(Radio41667 radio, AudioItem track) {
        this.radio = radio;
        this.track = track;
    }

    @Override
    public void onTrackInfo(StreamInfo info) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        // No info, or the empty instance, gives just the track title and no status block.
        if (info == null || info == StreamInfo.empty()) {
            radio.trackInfoTitle = track.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");
            // With a song on air, the title becomes the track title, a blank line, then the song;
            // "News" and "Hit" give News, an empty line, Hit.
            if (info.getDescription().length() > 0) {
                radio.trackInfoTitle = track.getTitle() + newline + newline + info.getDescription();
            } else {
                radio.trackInfoTitle = track.getTitle();
            }
            // The status string is chosen by zero versus non-zero, not by the exact value.
            String status = radio.getString(info.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            radio.trackInfoShoutcast = status + newline
                    + radio.getString(R.string.metadata_current_listeners, info.getListeners(), info.getUniqueListeners()) + newline
                    + radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + newline
                    + radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + newline
                    + radio.getString(R.string.metadata_bitrate, info.getBitrate());
        }
        // Stats never hold tags, so these three stay empty on both branches.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = track.getDetails();
        radio.trackInfoScrollY = 0;
        // The showing flag is set and pendingTrack dropped before showDialog(2) opens the dialog.
        radio.showingTrackInfo = true;
        radio.pendingTrack = null;
        radio.showDialog(2);
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
