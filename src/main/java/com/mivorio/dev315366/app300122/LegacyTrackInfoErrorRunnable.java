package com.mivorio.dev315366.app300122;

/**
 * Error path: dialog 2 shows only the item's title and description, with every other field
 * blanked.
 */
final class LegacyTrackInfoErrorRunnable implements Runnable {
    final Radio41669 radio;
    final AudioItem item;

    LegacyTrackInfoErrorRunnable(Radio41669 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio41669.clearInfoTask(this.radio);
        // Unlike the metadata path, the state is reset before the fields are filled.
        Radio41669.resetInfoState(this.radio);
        this.radio.infoTitle = this.item.getTitle();
        this.radio.infoArtist = "";
        this.radio.infoAlbum = "";
        this.radio.infoGenre = "";
        this.radio.infoStats = "";
        this.radio.infoDescription = this.item.getDescription();
        Radio41669.updateInfoText(this.radio);
        this.radio.infoDialogShowing = true;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
