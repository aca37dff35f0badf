/*
 * Fills the radio's track-info fields from a metadata lookup for one item, then swaps dialog 3 for
 * dialog 2 and logs an analytics event. The title and description always come from the item, while
 * artist, album and year come from the metadata.
 */
package com.mivorio.dev315366.app300122;

final class Radio41671MediaMetadataHandler implements MetadataCallback {
    final Radio41671 radio;

    final AudioItem item;

    Radio41671MediaMetadataHandler(Radio41671 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataResult(MediaMetadata metadata) {
        MediaMetadata mediaMetadata = metadata;
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year as empty strings rather than null.
        if (mediaMetadata != null) {
            this.radio.trackInfoArtist = mediaMetadata.getArtist();
            this.radio.trackInfoAlbum = mediaMetadata.getAlbum();
            this.radio.trackInfoYear = mediaMetadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDetails();
        // Reset to 0 so a later scroll restore shows this item's info from the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.pendingTrackItem = null;
        this.radio.showDialog(2);
        AnalyticsHelper.sendEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
