/*
 * Handles the result of a metadata lookup for one item. It closes dialog 3 and clears the task.
 * The title and description come from the item; artist, album and year come from the metadata, or
 * are blanked when the metadata is null. The stream block is always cleared, the scroll goes to
 * the top, the pending item is dropped and dialog 2 opens.
 */
package com.mivorio.dev315366.app300122;

final class Radio41678TrackInfoMetadataCallback implements MetadataCallback {
    private final Radio41678 radio;
    private final AudioItem item;

    Radio41678TrackInfoMetadataCallback(
        Radio41678 radio,
        AudioItem item) {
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
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";

        radio.trackInfoDescription = item.getDetails();

        radio.trackInfoScrollY = 0;
        // Radio41678CancelFlagListener clears this flag again when the dialog is cancelled.
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
        AnalyticsHelper.sendEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
