package com.mivorio.dev315366.app300122;

/**
 * Fallback used when track info cannot be read: only the title and image are kept.
 */
final class TrackInfoErrorTask2 implements Runnable
{
    final Radio41673 radio;
    final AudioItem item;

    TrackInfoErrorTask2(final Radio41673 r, final AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio41673.clearTrackInfo(radio);
        // Runs prepareTrackInfo before the fields are filled, unlike the metadata callbacks.
        Radio41673.prepareTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImage();
        Radio41673.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
