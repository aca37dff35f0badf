/*
 * Turns a stream server's stats into the text fields that the Radio41672 screen's track-info
 * dialog reads, then shows that dialog. The callback gets a StreamInfo, or the shared empty
 * instance. It drops the finished lookup task, writes the title, the stream block and the
 * description into fields of the radio it was built with, and only then calls showDialog(2), so
 * the dialog is built from fields that are already set.
 */
package com.mivorio.dev315366.app300122;

/**
 * Fills the track-info dialog from a live stream's server stats: the title, with the song on air
 * below it, and one line each for status, listeners, peak, maximum and bitrate. No stats leave
 * the title alone.
 */
final class StreamInfoListener implements StreamInfoCallback {
    final Radio41672 radio;
    final AudioItem item;

    StreamInfoListener(Radio41672 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(StreamInfo info) {
        // Dialog 3 is removed and trackInfoTask is cleared first, so the screen no longer holds
        // the finished lookup.
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        // This is an identity check against the shared empty instance, so a separately built
        // all-zero StreamInfo still takes the stats branch.
        if (info != null && info != StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");
            if (info.getDescription().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newline + newline + info.getDescription();
            }
            else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Only zero versus non-zero matters here; for example, a status of 2 also reads as
            // online.
            String status = radio.getString(info.getStatus() != 0 ? R.string.metadata_status_online
                    : R.string.metadata_status_offline);
            radio.trackInfoShoutcast = status + newline
                    + radio.getString(R.string.metadata_current_listeners, info.getListeners(),
                            info.getUniqueListeners()) + newline
                    + radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + newline
                    + radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + newline
                    + radio.getString(R.string.metadata_bitrate, info.getBitrate());
        }
        else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Server stats carry no tags, so artist, album and year are blanked, overwriting whatever
        // a previous track-info display left in them.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDetails();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
