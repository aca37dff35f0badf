/*
 * Resets the Radio41667 track-info fields to the track's title and details alone and clears the
 * task and pending-track references. It then shows dialog 2 and logs the analytics label for an
 * AssetFileDescriptor error.
 */
package com.mivorio.dev315366.app300122;

/**
 * Runs when the track's file can't be read: opens the track-info dialog with only the title and
 * description.
 */
final class TrackInfoErrorPoster implements Runnable {

    final Radio41667 radio;
    final AudioItem track;

    TrackInfoErrorPoster(Radio41667 radio, AudioItem track) {
        this.radio = radio;
        this.track = track;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.pendingTrack = null;
        radio.trackInfoTitle = track.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        // The stream block is blanked too, because no server stats exist on this path.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = track.getDetails();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
