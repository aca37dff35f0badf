/*
 * Fallback Runnable that opens the info dialog when metadata can't be read. It removes dialog 3
 * and clears the lookup state, then fills title and details from the item and blanks the other
 * fields.
 */
package com.mivorio.dev315366.app300122;

final class Radio41660TrackInfoErrorTask
            implements Runnable
{

    final com.mivorio.dev315366.app300122.AudioItem item;
    final com.mivorio.dev315366.app300122.Radio41660 radio;

    Radio41660TrackInfoErrorTask(com.mivorio.dev315366.app300122.Radio41660 obj, com.mivorio.dev315366.app300122.AudioItem audioitem)
    {
        radio = obj;
        item = audioitem;
    }

    public void run()
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.pendingItem = null;
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDetails();
        radio.infoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // The error label lets analytics separate these from successful results.
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
