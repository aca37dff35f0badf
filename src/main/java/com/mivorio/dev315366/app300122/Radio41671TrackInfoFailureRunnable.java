package com.mivorio.dev315366.app300122;

/**
 * When a shipped track's file cannot be opened, shows dialog 2 with only the item's title and
 * description; every other field is blanked.
 */
final class Radio41671TrackInfoFailureRunnable implements Runnable {
    final Radio41671 radio;

    final AudioItem item;

    Radio41671TrackInfoFailureRunnable(Radio41671 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        this.radio.pendingTrackItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDetails();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
