package com.mivorio.dev315366.app300122;

/**
 * Copies a file's tags for one track into the activity's track-info fields, then opens the
 * track-info dialog.
 */
final class TrackInfoTaskListener implements MetadataCallback {

    final Radio41667 radio;
    final AudioItem track;

    TrackInfoTaskListener(Radio41667 radio, AudioItem track) {
        this.radio = radio;
        this.track = track;
    }

    @Override
    public void onMetadataResult(MediaMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoTitle = track.getTitle();
        // Without tags, artist, album and year are shown empty.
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
        radio.trackInfoDescription = track.getDetails();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrack = null;
        radio.showDialog(2);
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
