/*
 * Receives the metadata lookup result for one item and copies it into the activity's track info
 * fields. It removes dialog 3, clears infoTask and pendingTrack so the lookup counts as finished,
 * shows dialog 2 and logs an analytics event. The item supplies title and details, while artist,
 * album and year come from the metadata.
 */
package com.mivorio.dev315366.app300122;

final class Radio41659TrackInfoCallback
            implements com.mivorio.dev315366.app300122.MetadataCallback
{

    final com.mivorio.dev315366.app300122.AudioItem item;
    final com.mivorio.dev315366.app300122.Radio41659 radio;

    Radio41659TrackInfoCallback(com.mivorio.dev315366.app300122.Radio41659 obj, com.mivorio.dev315366.app300122.AudioItem audioitem)
    {
        radio = obj;
        item = audioitem;
    }

    public void onMetadataResult(MediaMetadata mediametadata)
    {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year empty instead of
        // failing.
        if (mediametadata != null) {
            radio.trackInfoArtist = mediametadata.getArtist();
            radio.trackInfoAlbum = mediametadata.getAlbum();
            radio.trackInfoYear = mediametadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetails();
        // Reset so the scroll task restores the new dialog to its top rather than an old offset.
        radio.trackInfoScrollY = 0;
        radio.trackInfoShowing = true;
        radio.pendingTrack = null;
        radio.showDialog(2);
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
