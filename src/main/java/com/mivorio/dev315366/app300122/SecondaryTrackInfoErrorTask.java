package com.mivorio.dev315366.app300122;

/**
 * Error path: shows dialog 2 with only the item's title and path; every other field is empty.
 */
final class SecondaryTrackInfoErrorTask implements Runnable {
    private final Radio41678 radio;
    private final AudioItem item;

    SecondaryTrackInfoErrorTask(
        Radio41678 radio,
        AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);

        Radio41678.clearTrackInfo(radio);
        // Unlike the metadata callback, prepareTrackInfo runs here before the fields are set.
        Radio41678.prepareTrackInfo(radio);

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoPath = item.getPath();

        Radio41678.applyTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
