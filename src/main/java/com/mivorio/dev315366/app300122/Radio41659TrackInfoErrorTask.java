/*
 * Fallback Runnable that still opens the info dialog when metadata can't be read. It removes
 * dialog 3 and clears the lookup state, then fills only title and details from the item and blanks
 * the other fields.
 */
package com.mivorio.dev315366.app300122;

final class Radio41659TrackInfoErrorTask
            implements Runnable
{

    final com.mivorio.dev315366.app300122.AudioItem item;
    final com.mivorio.dev315366.app300122.Radio41659 radio;

    Radio41659TrackInfoErrorTask(com.mivorio.dev315366.app300122.Radio41659 obj, com.mivorio.dev315366.app300122.AudioItem audioitem)
    {
        radio = obj;
        item = audioitem;
    }

    public void run()
    {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.pendingTrack = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetails();
        radio.trackInfoScrollY = 0;
        radio.trackInfoShowing = true;
        radio.showDialog(2);
        // The error label lets analytics separate these from successful metadata results.
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
