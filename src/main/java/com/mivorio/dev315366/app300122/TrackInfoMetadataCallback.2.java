package com.mivorio.dev315366.app300122;

/**
 * Fills the track info fields from media metadata and shows dialog 2 after closing dialog 3.
 */
final class TrackInfoMetadataCallback implements MetadataCallback {
    private final Radio41677 radio;
    private final AudioItem item;

    TrackInfoMetadataCallback(
        Radio41677 radio,
        AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadata(MediaMetadata metadata) {
        radio.removeDialog(3);

        Radio41677.clearTrackInfo(radio);

        radio.trackInfoTitle = item.getTitle();

        // Without metadata, artist, album and year become empty strings rather than keeping old
        // values.
        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";

        radio.trackInfoPath = item.getPath();

        Radio41677.applyTrackInfo(radio);
        // CancelFlagListener and ClickFlagListener clear this flag again when the dialog goes
        // away.
        radio.showingTrackInfo = true;
        Radio41677.prepareTrackInfo(radio);
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
