package com.mivorio.dev315366.app300122;

/**
 * Error path: dialog 2 shows only the item's title and description, with every other field
 * blanked.
 */
final class TrackInfoErrorRunnable2 implements Runnable {
    final Radio41668 radio;
    final AudioItem item;

    TrackInfoErrorRunnable2(Radio41668 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio41668.clearInfoTask(this.radio);
        // Unlike the metadata path, the state is reset before the fields are filled.
        Radio41668.resetInfoState(this.radio);
        this.radio.infoTitle = this.item.getTitle();
        this.radio.infoArtist = "";
        this.radio.infoAlbum = "";
        this.radio.infoGenre = "";
        this.radio.infoStats = "";
        this.radio.infoDescription = this.item.getDescription();
        Radio41668.updateInfoText(this.radio);
        this.radio.infoDialogShowing = true;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
