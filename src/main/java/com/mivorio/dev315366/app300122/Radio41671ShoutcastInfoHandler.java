/*
 * Builds the track-info text for an item from a stream-info result, then swaps dialog 3 for dialog
 * 2 and logs an analytics event. A non-empty result adds the stream description under the title
 * and a five-line status block. Otherwise only the title is used. Artist, album and year are
 * always cleared, and the description comes from the item.
 */
package com.mivorio.dev315366.app300122;

final class Radio41671ShoutcastInfoHandler implements StreamInfoCallback {
    final Radio41671 radio;

    final AudioItem item;

    Radio41671ShoutcastInfoHandler(Radio41671 radio2, AudioItem audioItem) {
        this.radio = radio2;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(StreamInfo info) {
        StreamInfo streamInfo = info;
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        // Compared by reference with StreamInfo.empty(), so only that exact instance counts as
        // empty.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String line = System.getProperty("line.separator");
            // Example: title "A" and description "B" give "A", two line separators, then "B". An
            // empty description leaves just "A".
            if (streamInfo.getDescription().length() > 0) {
                this.radio.trackInfoTitle = new StringBuilder().append(this.item.getTitle()).append(line).append(line).append(streamInfo.getDescription()).toString();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // The five lines are status (online for any nonzero status, offline for 0), current
            // and unique listeners, peak, maximum, and bitrate. They are joined by the platform
            // line separator, with none after the last line.
            this.radio.trackInfoShoutcast = new StringBuilder().append(streamInfo.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)).append(line).append(this.radio.getString(R.string.metadata_current_listeners, (Object[]) new Object[]{Integer.valueOf(streamInfo.getListeners()), Integer.valueOf(streamInfo.getUniqueListeners())})).append(line).append(this.radio.getString(R.string.metadata_peak_listeners, (Object[]) new Object[]{Integer.valueOf(streamInfo.getPeakListeners())})).append(line).append(this.radio.getString(R.string.metadata_max_listeners, (Object[]) new Object[]{Integer.valueOf(streamInfo.getMaxListeners())})).append(line).append(this.radio.getString(R.string.metadata_bitrate, (Object[]) new Object[]{Integer.valueOf(streamInfo.getBitrate())})).toString();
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
        this.radio.pendingTrackItem = null;
        this.radio.showDialog(2);
        AnalyticsHelper.sendEvent("Radio", "Show Track Info", "7.html");
    }
}
