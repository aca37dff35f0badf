package com.mivorio.dev315366.app300122;

/**
 * Fills dialog 2 from media metadata. With null metadata, artist, album and year are blank, but
 * the dialog still opens with title and art.
 */
final class TrackMetadataCallback implements MetadataCallback {
    final Radio41676 radio;
    final AudioItem item;

    TrackMetadataCallback(final Radio41676 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataReady(final MediaMetadata mediaMetadata) {
        radio.removeDialog(3);
        Radio41676.access$4200(radio);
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
        // Always blank on this path, since no stream stats apply to metadata results.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoArt = item.getArt();
        Radio41676.access$4600(this.radio);
        this.radio.showingTrackInfo = true;
        Radio41676.access$5000(radio);
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
