/*
 * Receives stream status for one item and fills the activity's track fields before it shows dialog
 * 2 and logs an event. When info is present, the title gets the stream description appended after
 * a blank line. trackShoutcast is then built from string resources as lines for status, current
 * and unique listeners, peak, maximum and bitrate. With no info, only the item title is used and
 * trackShoutcast is empty. Artist, album and year are blanked on both paths.
 */
package com.mivorio.dev315366.app300122;

final class Radio41660TrackInfoListener
            implements com.mivorio.dev315366.app300122.StreamInfoCallback
{

    final com.mivorio.dev315366.app300122.AudioItem item;
    final com.mivorio.dev315366.app300122.Radio41660 radio;

    Radio41660TrackInfoListener(com.mivorio.dev315366.app300122.Radio41660 obj, com.mivorio.dev315366.app300122.AudioItem audioitem)
    {
        radio = obj;
        item = audioitem;
    }

    public void onTrackInfo(StreamInfo streaminfo)
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        // The test against StreamInfo.empty() uses ==, so it matches only that exact instance, not
        // another info object with empty fields.
        if (streaminfo == null || streaminfo == StreamInfo.empty())
        {
            radio.trackTitle = item.getTitle();
            radio.trackShoutcast = "";
        } else
        {
            // Uses the platform line separator; for description Jazz the title becomes the item
            // title, two line breaks, then Jazz, while an empty description leaves the title
            // alone.
            String s = System.getProperty("line.separator");
            if (streaminfo.getDescription().length() > 0)
                radio.trackTitle = (new StringBuilder(String.valueOf(item.getTitle())))
.append(s).append(s).append(streaminfo.getDescription()).toString();
            else
                radio.trackTitle = item.getTitle();
            StringBuilder stringbuilder = new StringBuilder();
            String s1;
            StringBuilder stringbuilder1;
            // Any nonzero status is shown as online; only 0 is shown as offline.
            if (streaminfo.getStatus() != 0)
                s1 = radio.getString(R.string.metadata_status_online);
            else
                s1 = radio.getString(R.string.metadata_status_offline);
            // The current-listeners resource takes two arguments, total and unique, in that order.
            stringbuilder1 = stringbuilder.append(s1).append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                        Integer.valueOf(streaminfo.getListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
                    })).append(s);
            Object aobj[] = new Object[1];
            aobj[0] = Integer.valueOf(streaminfo.getPeakListeners());
            stringbuilder1 = stringbuilder1.append(radio.getString(R.string.metadata_peak_listeners, aobj)).append(s);
            Object aobj1[] = new Object[1];
            aobj1[0] = Integer.valueOf(streaminfo.getMaxListeners());
            stringbuilder1 = stringbuilder1.append(radio.getString(R.string.metadata_max_listeners, aobj1)).append(s);
            Object aobj2[] = new Object[1];
            aobj2[0] = Integer.valueOf(streaminfo.getBitrate());
            radio.trackShoutcast = stringbuilder1.append(radio.getString(R.string.metadata_bitrate, aobj2)).toString();
        }
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackDescription = item.getDetails();
        radio.infoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingItem = null;
        radio.showDialog(2);
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
