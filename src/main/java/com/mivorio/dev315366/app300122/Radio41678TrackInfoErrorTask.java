/*
 * Fallback used when a track cannot be read. It removes dialog 3 and drops the task and
 * `pendingTrackItem`. It then shows dialog 2 with only the item's title and details, scrolled to
 * the top, while artist, album, year and the stream block stay empty. An analytics event records
 * this error path.
 */
package com.mivorio.dev315366.app300122;

final class Radio41678TrackInfoErrorTask implements Runnable {
    private final Radio41678 radio;
    private final AudioItem item;

    Radio41678TrackInfoErrorTask(
        Radio41678 radio,
        AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);

        radio.trackInfoTask = null;
        // Unlike the metadata callback, the pending item is cleared here before the fields are set.
        radio.pendingTrackItem = null;

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetails();

        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);

        AnalyticsHelper.sendEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
