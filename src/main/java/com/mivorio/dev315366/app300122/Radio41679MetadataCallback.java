/*
 * Receives metadata for an item and opens the track-info dialog. It removes dialog 3 and clears
 * the task reference. Title and details come from the item, and artist, album and year from the
 * metadata. The shoutcast text is cleared, scroll is reset to 0, the pending item is released, and
 * dialog 2 is shown and logged.
 */
package com.mivorio.dev315366.app300122;

final class Radio41679MetadataCallback implements MetadataCallback {
    final AudioItem item;
    final Radio41679 owner;

    Radio41679MetadataCallback(Radio41679 radio, AudioItem audioItem) {
        owner = radio;
        item = audioItem;
    }

    @Override
    public final void onMetadataResult(MediaMetadata metadata) {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.getTitle();
        // A null result is accepted, and the three metadata fields then become empty strings
        // rather than keeping the previous track's values.
        if (metadata != null) {
            owner.trackInfoArtist = metadata.getArtist();
            owner.trackInfoAlbum = metadata.getAlbum();
            owner.trackInfoYear = metadata.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDetails();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.pendingTrackInfoItem = null;
        owner.showDialog(2);
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
