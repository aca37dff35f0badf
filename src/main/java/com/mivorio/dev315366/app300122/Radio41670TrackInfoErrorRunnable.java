/*
 * Swaps dialog 3 for dialog 2, showing only the item's title and image with artist, album, year
 * and stream text empty. It then logs an analytics event.
 */
package com.mivorio.dev315366.app300122;

final class Radio41670TrackInfoErrorRunnable implements Runnable {
    final Radio41670 radio;

    final AudioItem item;

    Radio41670TrackInfoErrorRunnable(Radio41670 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio41670.clearTrackInfoTask(this.radio);
        // The reset runs before the fields are assigned, so it does not wipe the values set below.
        Radio41670.resetTrackInfo(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoImage = this.item.getImage();
        Radio41670.prepareTrackInfo(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
