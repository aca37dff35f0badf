/*
 * Receives file metadata for one item and fills the radio's track-info fields: artist, album and
 * year come from the metadata, or blanks when it is null, while title and details come from the
 * item. It then clears the task and pending item, resets scroll and shows dialog 2, with an
 * analytics event.
 */
package com.mivorio.dev315366.app300122;

final class TrackMetadataCallback implements MetadataCallback {
    final Radio41676 radio;
    final AudioItem item;

    TrackMetadataCallback(final Radio41676 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataResult(final MediaMetadata mediaMetadata) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        this.radio.trackInfoTitle = item.getTitle();
        if (mediaMetadata == null) {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        } else {
            this.radio.trackInfoArtist = mediaMetadata.getArtist();
            this.radio.trackInfoAlbum = mediaMetadata.getAlbum();
            this.radio.trackInfoYear = mediaMetadata.getYear();
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = item.getDetails();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
        AnalyticsHelper.sendEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
