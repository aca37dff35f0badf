/*
 * Receives stream info for one item of Radio41677, removes dialog 3, clears trackInfoTask and
 * fills the shared track-info fields before showing dialog 2 and sending an analytics event. With
 * info, the description follows the title after a blank line and a five-line status block is built
 * from string resources.
 */
package com.mivorio.dev315366.app300122;

final class StationShoutcastInfoCallback implements StreamInfoCallback {
    final Radio41677 radio;
    final AudioItem item;

    StationShoutcastInfoCallback(final Radio41677 radio,
                                 final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final StreamInfo streamInfo) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        // Identity comparison: only StreamInfo.empty() itself, or null, skips the stream block.
        if ((streamInfo == null) || (streamInfo == StreamInfo.empty())) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");
            if (streamInfo.getDescription().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator + separator + streamInfo.getDescription();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // A nonzero status picks the online string, zero the offline one.
            String statusStr = (streamInfo.getStatus() != 0) ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
            this.radio.trackInfoShoutcast = statusStr + separator +
                    radio.getString(R.string.metadata_current_listeners, streamInfo.getListeners(), streamInfo.getUniqueListeners()) + separator +
                    radio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + separator +
                    radio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + separator +
                    radio.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        this.radio.trackInfoDescription = item.getDetails();
        radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // pendingTrackInfoItem is cleared after the fields are filled and before the dialog
        // appears.
        radio.pendingTrackInfoItem = null;
        radio.showDialog(2);
        AnalyticsHelper.sendEvent("Radio", "Show Track Info", "7.html");
    }
}
