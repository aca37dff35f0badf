/*
 * Shows the track-info dialog with only the item's title and details when metadata could not be
 * read: it removes dialog 3, clears the pending task and item, blanks artist, album, year and
 * stream text, resets scroll, shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app300122;

final class ShowTrackInfoErrorFallbackRunnable implements Runnable {
    final Radio41676 radio;
    final AudioItem item;

    ShowTrackInfoErrorFallbackRunnable(final Radio41676 radio,
                                       final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoItem = null;
        this.radio.trackInfoTitle = item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = item.getDetails();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        AnalyticsHelper.sendEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
