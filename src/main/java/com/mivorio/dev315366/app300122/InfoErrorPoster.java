package com.mivorio.dev315366.app300122;

// When a shipped file could not be opened, shows the track-info dialog with only the title and
// details.
final class InfoErrorPoster implements Runnable {
    final AudioItem item;
    final Radio41680 owner;

    InfoErrorPoster(Radio41680 radio, AudioItem audioItem) {
        owner = radio;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.pendingTrackItem = null;
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDetails();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
