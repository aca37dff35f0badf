/*
 * Handles the result of a stream-statistics lookup. It fills the radio's track-info fields with
 * the item's title, its details and a multi-line statistics summary. It then swaps dialog 3 for
 * dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app300122;

/**
 * Shows stream statistics in dialog 2. Artist, album and year are always blank on this path.
 */
final class StatsInfoCallback implements StreamInfoCallback {
    final Radio41669 radio;
    final AudioItem item;

    StatsInfoCallback(Radio41669 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(StreamInfo info) {
        // Dialog 3 is closed and the finished task reference is dropped before any field is
        // filled.
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        // The check against StreamInfo.empty() compares references. Both null and that shared
        // instance show only the item's title and leave the statistics text blank.
        if (info == null || info == StreamInfo.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            // Uses the platform line separator. A non-empty description follows after a blank
            // line: the title, two separators, then the description.
            String property = System.getProperty("line.separator");
            if (info.getDescription().length() > 0) {
                this.radio.trackInfoTitle = new StringBuilder(String.valueOf(this.item.getTitle())).append(property).append(property).append(info.getDescription()).toString();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online. Four lines follow,
            // each built from a string resource: current and unique listeners, peak listeners,
            // maximum listeners and bitrate.
            StringBuilder stringBuilder = new StringBuilder(String.valueOf(info.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)));
            stringBuilder.append(property);
            stringBuilder.append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getListeners()), Integer.valueOf(info.getUniqueListeners())}));
            stringBuilder.append(property);
            stringBuilder.append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())}));
            stringBuilder.append(property);
            stringBuilder.append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())}));
            stringBuilder.append(property);
            stringBuilder.append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())}));
            this.radio.trackInfoShoutcast = stringBuilder.toString();
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDetails();
        // Each newly opened info dialog starts scrolled to the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // As on the metadata path, the state is reset only after showingTrackInfo is set.
        this.radio.pendingTrackInfoItem = null;
        this.radio.showDialog(2);
        AnalyticsHelper.sendEvent("Radio", "Show Track Info", "7.html");
    }
}
