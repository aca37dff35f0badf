package com.mivorio.dev315366.app300122;

/**
 * Fills track info from media tags and shows dialog 2.
 */
final class TrackInfoMediaCallback implements MetadataCallback
{
    /*
     * METHODS
     */

    TrackInfoMediaCallback(Radio41661 inRadio, AudioItem inItem)
    {
        radio = inRadio;
        item = inItem;
    }

    @Override
    public void onTrackMetadataReceived(MediaMetadata info)
    {
        radio.removeDialog(3);
        Radio41661.access$4200(radio);

        radio.trackInfoTitle = item.getTitle();
        // With no metadata, artist, album and year are blanked, so no earlier track's values
        // remain.
        if (info != null)
        {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        }
        else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // Media tags carry no server statistics, so the stream details text is cleared.
        radio.trackInfoShoutcast = "";

        radio.trackInfoUrl = item.getUrl();
        Radio41661.access$4600(radio);
        radio.showingTrackInfo = true;
        Radio41661.access$5000(radio);
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    /*
     * FIELDS
     */

    final Radio41661 radio;
    final AudioItem item;
}
