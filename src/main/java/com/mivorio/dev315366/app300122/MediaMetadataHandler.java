/*
 * Fills the radio activity's track-info fields from a metadata lookup for one audio item, then
 * opens dialog 2. Title and image come from the item; artist, album and year come from the
 * metadata, or are emptied when it is null.
 */
package com.mivorio.dev315366.app300122;

final class MediaMetadataHandler implements MetadataCallback {
    final Radio41670 radio;

    final AudioItem item;

    MediaMetadataHandler(Radio41670 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataResult(MediaMetadata metadata) {
        MediaMetadata mediaMetadata = metadata;
        this.radio.removeDialog(3);
        Radio41670.clearTrackInfoTask(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        if (mediaMetadata != null) {
            this.radio.trackInfoArtist = mediaMetadata.getArtist();
            this.radio.trackInfoAlbum = mediaMetadata.getAlbum();
            this.radio.trackInfoYear = mediaMetadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // Cleared so stream statistics left by an earlier lookup are not shown beside this item's
        // metadata.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoImage = this.item.getImage();
        Radio41670.prepareTrackInfo(this.radio);
        this.radio.showingTrackInfo = true;
        Radio41670.resetTrackInfo(this.radio);
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
