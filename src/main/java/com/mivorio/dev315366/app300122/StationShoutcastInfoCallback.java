package com.mivorio.dev315366.app300122;

/**
 * Builds dialog 2's text from stream info for item. A null or empty StreamInfo falls back to the
 * item title alone.
 */
final class StationShoutcastInfoCallback implements StreamInfoCallback {
    final Radio41677 radio;
    final AudioItem item;

    StationShoutcastInfoCallback(final Radio41677 radio,
                                 final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onStreamInfo(final StreamInfo streamInfo) {
        radio.removeDialog(3);
        Radio41677.access$4200(radio);
        // == matches only an instance identical to StreamInfo.empty(), not an equal-looking one.
        if ((streamInfo == null) || (streamInfo == StreamInfo.empty())) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // The song title goes below the item title after a blank line, e.g. "Station" +
                // sep + sep + "Song".
                radio.trackInfoTitle = item.getTitle() + separator + separator + streamInfo.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Any non-zero status reads as online, and only 0 reads as offline.
            String statusStr = (streamInfo.getStatus() != 0) ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
            // One line each for status, current/unique listeners, peak, max and bitrate, joined by
            // the platform line separator.
            this.radio.trackInfoShoutcast = statusStr + separator +
                    radio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + separator +
                    radio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + separator +
                    radio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + separator +
                    radio.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        this.radio.trackInfoArt = item.getArt();
        Radio41677.access$4600(radio);
        this.radio.showingTrackInfo = true;
        Radio41677.access$5000(radio);
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
