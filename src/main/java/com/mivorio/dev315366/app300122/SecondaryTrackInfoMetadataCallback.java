package com.mivorio.dev315366.app300122;

/**
 * Fills Radio41678's track info fields from media metadata and shows dialog 2 after closing dialog
 * 3.
 */
final class SecondaryTrackInfoMetadataCallback implements MetadataCallback {
    private final Radio41678 radio;
    private final AudioItem item;

    SecondaryTrackInfoMetadataCallback(
        Radio41678 radio,
        AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadata(MediaMetadata metadata) {
        radio.removeDialog(3);

        Radio41678.clearTrackInfo(radio);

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

        Radio41678.applyTrackInfo(radio);
        // SecondaryCancelFlagListener clears this flag again when the dialog is cancelled.
        radio.showingTrackInfo = true;
        Radio41678.prepareTrackInfo(radio);
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
