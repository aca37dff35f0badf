package com.mivorio.dev315366.app300122;

/**
 * Fills Radio41668's track-info fields from a stream server's stats, closes dialog 3 and opens
 * dialog 2. Null or empty stats leave only the item title.
 */
final class RemoteTrackInfoCallback implements StreamInfoCallback {
    final Radio41668 radio;
    final AudioItem item;

    RemoteTrackInfoCallback(Radio41668 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(StreamInfo info) {
        this.radio.removeDialog(3);
        this.radio.infoTask = null;
        // StreamInfo.empty() is compared by identity.
        if (info != null && info != StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");
            // The song goes a blank line below the item title.
            if (info.getDescription().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + newline + newline + info.getDescription();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Any status but 0 counts as online.
            String status = info.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online)
                    : this.radio.getString(R.string.metadata_status_offline);
            this.radio.trackInfoShoutcast = status + newline
                    + this.radio.getString(R.string.metadata_current_listeners, info.getListeners(), info.getUniqueListeners()) + newline
                    + this.radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + newline
                    + this.radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + newline
                    + this.radio.getString(R.string.metadata_bitrate, info.getBitrate());
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }
        // Streams have no artist, album or year.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDetails();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.pendingTrack = null;
        this.radio.showDialog(2);
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
