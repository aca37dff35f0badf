/*
 * Clears the running task and the pending request, then fills dialog 2's fields and blanks the
 * rest. It then resets the scroll to the top, shows dialog 2, and logs the failure as an analytics
 * event.
 */
package com.mivorio.dev315366.app300122;

/**
 * Fallback used when track info cannot be read: only the title and description are kept.
 */
final class Radio41673TrackInfoErrorTask implements Runnable
{
    final Radio41673 radio;
    final AudioItem item;

    Radio41673TrackInfoErrorTask(final Radio41673 r, final AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetails();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        AnalyticsHelper.sendEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
