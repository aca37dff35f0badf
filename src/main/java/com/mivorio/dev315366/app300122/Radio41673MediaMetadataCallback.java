/*
 * Receives the metadata lookup result for one item and fills dialog 2's fields from it. It clears
 * the running task and the pending request, resets the scroll to the top, shows dialog 2 and logs
 * an analytics event.
 */
package com.mivorio.dev315366.app300122;

final class Radio41673MediaMetadataCallback implements MetadataCallback
{
    final Radio41673 radio;
    final AudioItem item;

    Radio41673MediaMetadataCallback(final Radio41673 r, final AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void onMetadataResult(final MediaMetadata md) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result keeps the title and details but blanks artist, album and year.
        if (md != null) {
            radio.trackInfoArtist = md.getArtist();
            radio.trackInfoAlbum = md.getAlbum();
            radio.trackInfoYear = md.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetails();

        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
        AnalyticsHelper.sendEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
