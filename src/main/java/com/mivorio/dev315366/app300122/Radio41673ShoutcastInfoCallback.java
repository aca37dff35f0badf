/*
 * Fills dialog 2 from a stream-info lookup for one item, then clears the task and request, resets
 * the scroll, shows the dialog and logs an analytics event.
 */
package com.mivorio.dev315366.app300122;

final class Radio41673ShoutcastInfoCallback implements StreamInfoCallback
{
    final Radio41673 radio;
    final AudioItem item;

    Radio41673ShoutcastInfoCallback(final Radio41673 r, final AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void onTrackInfo(final StreamInfo info) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;

        // A null or empty result falls back to the bare title and no stream text.
        if (info != null && info != StreamInfo.empty()) {
            final String lf = System.getProperty("line.separator");

            if (info.getDescription().length() > 0) {
                // A description follows after a blank line; for example, title "A" and description
                // "B" give "A", an empty line, then "B".
                radio.trackInfoTitle = (item.getTitle() + lf) + lf + info.getDescription();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // Any nonzero status reads as online, and zero as offline.
            final String status = info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
            // The stream text has five lines: status, current and unique listeners, peak, maximum,
            // then bitrate.
            radio.trackInfoShoutcast = status + lf +
                    radio.getString(R.string.metadata_current_listeners, info.getListeners(), info.getUniqueListeners()) + lf +
                    radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + lf +
                    radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + lf +
                    radio.getString(R.string.metadata_bitrate, info.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        // Artist, album and year are always blank for this kind of lookup.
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
