/*
 * Copies one file's tags, with the item's title and details, into Radio41680's track-info fields,
 * clears the pending lookup and shows dialog 2. It fills the same fields in the same order as
 * InfoErrorPoster, which has no tags.
 */
package com.mivorio.dev315366.app300122;

// Shows a file's tags in the track-info dialog.
final class InfoResultHandler implements MetadataCallback {
    final AudioItem item;
    final Radio41680 owner;

    InfoResultHandler(Radio41680 radio, AudioItem audioItem) {
        owner = radio;
        item = audioItem;
    }

    @Override
    public final void onMetadataResult(MediaMetadata metadata) {
        // Dialog 3 is the getting-track-info dialog that NoItemPoster also removes; clearing
        // trackInfoTask lets go of the finished lookup.
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.getTitle();
        // Null metadata shows only the title.
        if (metadata != null) {
            // MediaMetadata.empty() is not null, so it takes this branch and its null tags are
            // copied as they are.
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
        owner.pendingTrackItem = null;
        owner.showDialog(2);
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
