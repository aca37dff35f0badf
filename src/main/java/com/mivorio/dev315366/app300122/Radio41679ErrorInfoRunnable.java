/*
 * Opens the track-info dialog when only the item's own data is available. It removes dialog 3 and
 * clears the task and pending item. Only the title and details are filled, and the other fields
 * are set to empty so no earlier values remain. Scroll is reset to 0, then dialog 2 is shown and
 * an analytics event is sent.
 */
package com.mivorio.dev315366.app300122;

final class Radio41679ErrorInfoRunnable implements Runnable {
    final AudioItem item;
    final Radio41679 owner;

    Radio41679ErrorInfoRunnable(Radio41679 radio, AudioItem audioItem) {
        owner = radio;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.pendingTrackInfoItem = null;
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDetails();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
