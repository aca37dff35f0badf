package com.mivorio.dev315366.app300122;

/**
 * Shown when track info could not be read: dialog 2 with only the title and details, and the failure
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
        radio.pendingTask = null;
        radio.pendingItem = null;

        // Every detail field is cleared, so no earlier track's info appears.
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";

        radio.trackInfoDescription = item.getDetails();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        AnalyticsHelper.sendEvent("Radio", "Show Track Info",
            "Error (AssetFileDescriptor)");
    }

    /*
     * FIELDS
     */

    final Radio41661 radio;
    final AudioItem item;
}
