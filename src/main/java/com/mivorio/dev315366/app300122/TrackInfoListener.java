package com.mivorio.dev315366.app300122;

/**
 * Fills the track-info dialog from a file's tags: artist, album and year, empty when there are
 * none. The stream line stays empty on this path.
 */
final class TrackInfoListener implements MetadataCallback {
    final Radio41672 radio;
    final AudioItem item;

    TrackInfoListener(Radio41672 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataResult(MediaMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetails();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
