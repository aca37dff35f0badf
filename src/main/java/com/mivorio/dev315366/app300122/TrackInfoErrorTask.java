package com.mivorio.dev315366.app300122;

/**
 * Shown when track info could not be read: dialog 2 with only the title and URL, and the failure
 * is logged to analytics.
 */
final class TrackInfoErrorTask implements Runnable
{
    /*
     * METHODS
     */

    TrackInfoErrorTask(Radio41661 inRadio, AudioItem inItem)
    {
        radio = inRadio;
        item = inItem;
    }

    public void run()
    {
        radio.removeDialog(3);
        Radio41661.access$4200(radio);
        Radio41661.access$5000(radio);

        // Every detail field is cleared, so no earlier track's info appears.
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";

        radio.trackInfoUrl = item.getUrl();
        Radio41661.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info",
            "Error (AssetFileDescriptor)");
    }

    /*
     * FIELDS
     */

    final Radio41661 radio;
    final AudioItem item;
}
