/*
 * Receives stream info for one item, fills the radio's track-info fields and opens dialog 2, which
 * reads them. Dialog 3 is removed and trackInfoTask cleared first. Next come the title and a
 * five-line status block. Artist, album and year are blanked, and the scroll offset is reset.
 */
package com.mivorio.dev315366.app300122;

final class Radio41662TrackInfoCallback implements StreamInfoCallback
{
    /*
     * METHODS
     */

    Radio41662TrackInfoCallback(Radio41662 inRadio, AudioItem inItem)
    {
        radio = inRadio;
        item = inItem;
    }

    @Override
    public void onTrackInfo(StreamInfo info)
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;

        // A null result and the shared empty instance are handled alike: the title alone, and an
        // empty status block.
        if (info == null || info == StreamInfo.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        else
        {
            String lineBreak = System.getProperty("line.separator");

            // A non-empty description follows a blank line: title, two line separators, then the
            // description.
            if (info.getDescription().length() > 0)
            {
                radio.trackInfoTitle = item.getTitle() + lineBreak + lineBreak + info.getDescription();
            }
            else
            {
                radio.trackInfoTitle = item.getTitle();
            }

            // Status 0 reads as offline; any other value as online.
            String status = (info.getStatus() == 0) ?
                    radio.getString(R.string.metadata_status_offline) :
                    radio.getString(R.string.metadata_status_online);

            String currentListeners = radio.getString(R.string.metadata_current_listeners,
                    info.getListeners(), info.getUniqueListeners());
            String peakListeners = radio.getString(R.string.metadata_peak_listeners,
                    info.getPeakListeners());
            String maxListeners = radio.getString(R.string.metadata_max_listeners,
                    info.getMaxListeners());
            String bitrate = radio.getString(R.string.metadata_bitrate, info.getBitrate());

            // Fixed order: status, current listeners, peak, maximum, bitrate, with no separator
            // after the last line.
            StringBuilder shoutcastBuilder = new StringBuilder();
            shoutcastBuilder.append(status).append(lineBreak);
            shoutcastBuilder.append(currentListeners).append(lineBreak);
            shoutcastBuilder.append(peakListeners).append(lineBreak);
            shoutcastBuilder.append(maxListeners).append(lineBreak);
            shoutcastBuilder.append(bitrate);

            radio.trackInfoShoutcast = shoutcastBuilder.toString();
        }

        // Stream info has no artist, album or year, so these are blanked rather than left over
        // from an earlier item.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";

        radio.trackInfoDescription = item.getDetails();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;

        radio.showDialog(2);
        AnalyticsHelper.sendEvent("Radio", "Show Track Info", "7.html");
    }

    /*
     * FIELDS
     */

    final Radio41662 radio;
    final AudioItem item;
}
