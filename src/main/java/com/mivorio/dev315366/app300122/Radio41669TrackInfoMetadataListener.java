/*
 * Receives the metadata lookup result for one item. It closes dialog 3, clears the task, fills the
 * track-info fields from the item and the result, and opens dialog 2 with the flag set and the
 * scroll reset.
 */
package com.mivorio.dev315366.app300122;

final class Radio41669TrackInfoMetadataListener implements MetadataCallback {
    final Radio41669 radio;
    final AudioItem item;

    Radio41669TrackInfoMetadataListener(Radio41669 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataResult(MediaMetadata info) {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year left empty.
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // The shoutcast field is always empty on this path; only the title, details and metadata
        // fields carry values.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDetails();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // The pending item is cleared after the fields are filled and before the dialog opens.
        this.radio.pendingTrackInfoItem = null;
        this.radio.showDialog(2);
        // The MediaMetadata label separates this success path from the error path's event.
        AnalyticsHelper.sendEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
