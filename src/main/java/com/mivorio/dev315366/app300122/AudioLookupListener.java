/*
 * Handles the result of a stream info lookup for AudioService. A non-empty description becomes the
 * current item's title, and the next lookup is scheduled with a delay that depends on the network
 * type. A missing or empty result falls back to a metadata lookup on the source URI.
 */
package com.mivorio.dev315366.app300122;

final class AudioLookupListener implements StreamInfoCallback {
    final AudioService service;

    AudioLookupListener(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onTrackInfo(StreamInfo streamInfo) {
        long delay;
        // Runs first for every result, including null, so the lookup is closed out on every path.
        this.service.finishStreamInfoLookup();
        // The comparison with StreamInfo.empty() is by identity, so only that shared sentinel
        // counts as empty.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String streamTitle = streamInfo.getDescription();
            if (streamTitle != null && !"".equals(streamTitle)) {
                // The item is rebuilt only when the title differs from the item's title, which avoids
                // redundant change notices.
                if (this.service.currentItem == null || !streamTitle.equals(this.service.currentItem.getTitle())) {
                    AudioItemBuilder audioItemBuilder = new AudioItemBuilder(this.service.currentItem);
                    audioItemBuilder.title = streamTitle;
                    this.service.currentItem = audioItemBuilder.build();
                    this.service.updateTrackInfo(this.service.buildTrackInfo());
                    this.service.notifyItemChanged();
                }
                // The wait before the next poll depends on whether the current network is
                // unmetered.
                if (UrlUtils.isOnUnmeteredNetwork(this.service)) {
                    delay = AudioService.STREAM_INFO_DELAY_UNMETERED;
                } else {
                    delay = AudioService.STREAM_INFO_DELAY_METERED;
                }
                // Polling continues only along this non-empty path, using the current item's id
                // and the delay chosen above.
                this.service.scheduleStreamInfoLookup(this.service.currentItem.getId(), delay);
                return;
            }
        }
        // With no usable description, no further stream info lookup is scheduled here; the service
        // tries a metadata lookup on the source URI instead.
        if (this.service.sourceInfo != null) {
            this.service.lookupMetadata(this.service.sourceInfo.getUri());
        }
    }
}
