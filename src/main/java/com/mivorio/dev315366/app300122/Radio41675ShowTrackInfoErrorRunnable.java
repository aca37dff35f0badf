package com.mivorio.dev315366.app300122;

/**
 * Fallback used when track metadata cannot be read: dialog 3 closes and dialog 2 opens with only
 * the item's title and details.
 */
final class Radio41675ShowTrackInfoErrorRunnable implements Runnable {
    final Radio41675 radio;
    final AudioItem item;

    Radio41675ShowTrackInfoErrorRunnable(final Radio41675 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.pendingTrackItem = null;
        this.radio.trackInfoTitle = item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = item.getDetails();
        this.radio.trackInfoScrollY = 0;
        // Set before dialog 2 opens. The cancel and button listeners clear it again.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        AnalyticsHelper.sendEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
