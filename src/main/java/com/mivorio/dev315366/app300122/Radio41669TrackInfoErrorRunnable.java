/*
 * Handles a failed track-info lookup. It closes dialog 3, clears the lookup task and pending item,
 * and fills the info fields from the item alone with the other fields empty. It then opens dialog
 * 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app300122;

final class Radio41669TrackInfoErrorRunnable implements Runnable {
    final Radio41669 radio;
    final AudioItem item;

    Radio41669TrackInfoErrorRunnable(Radio41669 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        this.radio.pendingTrackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDetails();
        // Reset so the new dialog opens at the top instead of reusing an earlier scroll offset.
        this.radio.trackInfoScrollY = 0;
        // Set before showDialog; the dialog's click and cancel listeners clear it.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        AnalyticsHelper.sendEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
