package com.mivorio.dev315366.app300122;

/**
 * Shows stream statistics in dialog 2. Artist, album and genre are always blank on this path.
 */
final class StatsInfoCallback implements StreamInfoCallback {
    final Radio41669 radio;
    final AudioItem item;

    StatsInfoCallback(Radio41669 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onStatsReceived(StreamInfo info) {
        this.radio.removeDialog(3);
        Radio41669.clearInfoTask(this.radio);
        // Both null and the instance returned by StreamInfo.empty(), compared by reference, count
        // as no data.
        if (info == null || info == StreamInfo.empty()) {
            this.radio.infoTitle = this.item.getTitle();
            this.radio.infoStats = "";
        } else {
            String property = System.getProperty("line.separator");
            // The song goes after an empty line: title, separator, separator, song gives
            // "Station", a blank line, then "Song".
            if (info.getSongTitle().length() > 0) {
                this.radio.infoTitle = new StringBuilder(String.valueOf(this.item.getTitle())).append(property).append(property).append(info.getSongTitle()).toString();
            } else {
                this.radio.infoTitle = this.item.getTitle();
            }
            // Any non-zero status reads as online, and 0 reads as offline.
            StringBuilder stringBuilder = new StringBuilder(String.valueOf(info.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)));
            stringBuilder.append(property);
            // The stats are five lines: status, current and unique listeners, peak, max, then
            // bitrate.
            stringBuilder.append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())}));
            stringBuilder.append(property);
            stringBuilder.append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())}));
            stringBuilder.append(property);
            stringBuilder.append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())}));
            stringBuilder.append(property);
            stringBuilder.append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())}));
            this.radio.infoStats = stringBuilder.toString();
        }
        this.radio.infoArtist = "";
        this.radio.infoAlbum = "";
        this.radio.infoGenre = "";
        this.radio.infoDescription = this.item.getDescription();
        Radio41669.updateInfoText(this.radio);
        this.radio.infoDialogShowing = true;
        // As on the metadata path, the state is reset only after infoDialogShowing is set.
        Radio41669.resetInfoState(this.radio);
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
