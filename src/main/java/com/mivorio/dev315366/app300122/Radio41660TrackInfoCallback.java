/*
 * Receives the metadata result for one item and copies it into the activity's track fields. It
 * removes dialog 3, clears trackInfoTask and pendingItem so the lookup counts as finished, shows
 * dialog 2 and logs an analytics event. Title and details come from the item; artist, album and
 * year come from the metadata.
 */
package com.mivorio.dev315366.app300122;

final class Radio41660TrackInfoCallback
            implements com.mivorio.dev315366.app300122.MetadataCallback
{

    final com.mivorio.dev315366.app300122.AudioItem item;
    final com.mivorio.dev315366.app300122.Radio41660 radio;

    Radio41660TrackInfoCallback(com.mivorio.dev315366.app300122.Radio41660 obj, com.mivorio.dev315366.app300122.AudioItem audioitem)
    {
        radio = obj;
        item = audioitem;
    }

    public void onMetadataResult(MediaMetadata mediametadata)
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left empty.
        if (mediametadata != null) {
            radio.trackArtist = mediametadata.getArtist();
            radio.trackAlbum = mediametadata.getAlbum();
            radio.trackYear = mediametadata.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDetails();
        // Reset so the scroll task opens the new dialog at the top.
        radio.infoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingItem = null;
        radio.showDialog(2);
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
