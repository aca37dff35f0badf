/*
 * Receives stream statistics for one audio item, turns them into the radio activity's track-info
 * fields and then shows dialog 2. When usable info arrives, the title gains the current song and a
 * multi-line statistics block is built from localized strings; otherwise only the item title is
 * used. Artist, album and year are always cleared, since this path supplies none.
 */
package com.mivorio.dev315366.app300122;

final class ShoutcastInfoHandler implements StreamInfoCallback {
    final Radio41670 radio;

    final AudioItem item;

    ShoutcastInfoHandler(Radio41670 radio2, AudioItem audioItem) {
        this.radio = radio2;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(StreamInfo info) {
        showShoutcastInfo(info);
    }

    public final void showShoutcastInfo(StreamInfo info) {
        StreamInfo streamInfo = info;
        this.radio.removeDialog(3);
        Radio41670.clearTrackInfoTask(this.radio);
        // An object identical to StreamInfo.empty() is treated like null; the test uses reference
        // identity, not equals.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String line = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // Example: item "Jazz FM" with song "Blue" gives "Jazz FM", two line separators,
                // then "Blue", so the song appears after one blank line.
                this.radio.trackInfoTitle = new StringBuilder().append(this.item.getTitle()).append(line).append(line).append(streamInfo.getSongTitle()).toString();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Five lines: online or offline depending on whether the status is nonzero, then
            // current and unique listeners, peak, maximum and bitrate, each formatted through its
            // string resource.
            this.radio.trackInfoShoutcast = new StringBuilder().append(streamInfo.getStreamStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)).append(line).append(this.radio.getString(R.string.metadata_current_listeners, (Object[]) new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())})).append(line).append(this.radio.getString(R.string.metadata_peak_listeners, (Object[]) new Object[]{Integer.valueOf(streamInfo.getPeakListeners())})).append(line).append(this.radio.getString(R.string.metadata_max_listeners, (Object[]) new Object[]{Integer.valueOf(streamInfo.getMaxListeners())})).append(line).append(this.radio.getString(R.string.metadata_bitrate, (Object[]) new Object[]{Integer.valueOf(streamInfo.getBitrate())})).toString();
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoImage = this.item.getImage();
        Radio41670.prepareTrackInfo(this.radio);
        this.radio.showingTrackInfo = true;
        Radio41670.resetTrackInfo(this.radio);
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
