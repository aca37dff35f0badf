/*
 * Handles a finished metadata lookup for one AudioItem: removes dialog 3, clears the pending
 * state, fills the radio's trackInfo fields, then shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app300122;

final class TrackInfoMediaCallback implements MetadataCallback
{
    /*
     * METHODS
     */

    TrackInfoMediaCallback(Radio41661 inRadio, AudioItem inItem)
    {
        radio = inRadio;
        item = inItem;
    }

    @Override
    public void onMetadataResult(MediaMetadata info)
    {
        radio.removeDialog(3);
        radio.pendingTask = null;

        radio.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with empty artist, album and year.
        if (info != null)
        {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        }
        else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";

        radio.trackInfoDescription = item.getDetails();
        // Reset so a later ScrollToPositionTask scrolls this track to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingItem = null;
        radio.showDialog(2);
        AnalyticsHelper.sendEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    /*
     * FIELDS
     */

    final Radio41661 radio;
    final AudioItem item;
}
