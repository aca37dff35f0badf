package com.mivorio.dev315366.app300122;

/**
 * Fills track info from file metadata; the status text is always blank here.
 */
final class MediaMetadataCallbackB implements MetadataCallback
{
    final Radio41675 radio;
    final AudioItem item;

    MediaMetadataCallbackB(final Radio41675 r, final AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void onMetadata(final MediaMetadata md) {
        // Dialog 3 is removed before the old values are cleared and dialog 2 opens.
        radio.removeDialog(3);
        Radio41675.clearTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year empty rather than null.
        if (md != null) {
            radio.trackInfoArtist = md.getArtist();
            radio.trackInfoAlbum = md.getAlbum();
            radio.trackInfoYear = md.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImage();

        Radio41675.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        Radio41675.prepareTrackInfo(radio);
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
