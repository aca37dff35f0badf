package com.mivorio.dev315366.app300122;

/**
 * Fills the track-info fields from the fetched metadata, closes dialog 3 and opens dialog 2.
 */
final class LegacyTrackInfoMetadataListener implements MetadataCallback {
    final Radio41669 radio;
    final AudioItem item;

    LegacyTrackInfoMetadataListener(Radio41669 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onInfoReceived(MediaMetadata info) {
        this.radio.removeDialog(3);
        Radio41669.clearInfoTask(this.radio);
        this.radio.infoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and genre left empty.
        if (info != null) {
            this.radio.infoArtist = info.getArtist();
            this.radio.infoAlbum = info.getAlbum();
            this.radio.infoGenre = info.getGenre();
        } else {
            this.radio.infoArtist = "";
            this.radio.infoAlbum = "";
            this.radio.infoGenre = "";
        }
        // This path never has stream statistics, so the stats text is always cleared.
        this.radio.infoStats = "";
        this.radio.infoDescription = this.item.getDescription();
        Radio41669.updateInfoText(this.radio);
        this.radio.infoDialogShowing = true;
        Radio41669.resetInfoState(this.radio);
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
