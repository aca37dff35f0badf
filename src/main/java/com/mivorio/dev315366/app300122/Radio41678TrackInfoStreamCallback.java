/*
 * Handles a stream-info result for one item. It closes dialog 3, clears the task, and builds the
 * title and a multi-line stream block from the result. It blanks artist, album and year, then
 * opens dialog 2 scrolled to the top. A null result, or the `StreamInfo.empty()` instance itself,
 * gives just the item's title and an empty stream block.
 */
package com.mivorio.dev315366.app300122;

final class Radio41678TrackInfoStreamCallback implements StreamInfoCallback {
    private final Radio41678 radio;
    private final AudioItem item;

    Radio41678TrackInfoStreamCallback(
        Radio41678 radio,
        AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(StreamInfo info) {
        radio.removeDialog(3);

        radio.trackInfoTask = null;

        if (info != null && info != StreamInfo.empty()) {
            final String nl = System.getProperty("line.separator");

            // A non-empty description follows the title after one blank line, so the title "Late
            // Mix" with the description "Chill sets" becomes "Late Mix", an empty line, then
            // "Chill sets".
            if (info.getDescription().length() > 0) {
                radio.trackInfoTitle = item.getTitle() +
                    nl + nl +
                    info.getDescription();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
        
            StringBuilder sb = new StringBuilder();
        
            // Five lines joined by the platform separator, with none at the end: online or offline
            // (nonzero status means online), current and unique listeners, peak, maximum, then
            // bitrate.
            sb.append(info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline));
            sb.append(nl);
            sb.append(radio.getString(R.string.metadata_current_listeners, info.getListeners(), info.getUniqueListeners()));
            sb.append(nl);
            sb.append(radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()));
            sb.append(nl);
            sb.append(radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()));
            sb.append(nl);
            sb.append(radio.getString(R.string.metadata_bitrate, info.getBitrate()));
        
            radio.trackInfoShoutcast = sb.toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";

        radio.trackInfoDescription = item.getDetails();

        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
        AnalyticsHelper.sendEvent("Radio", "Show Track Info", "7.html");
    }
}
