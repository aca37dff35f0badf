/*
 * Handles a resolved source for AudioService. The primary value, or failing that the fallback,
 * becomes the current item's title, and then the next metadata lookup is scheduled. A usable
 * primary value resets the retry count and waits the refresh delay; otherwise the count grows and
 * a retry delay applies until a network-dependent limit stops scheduling. runPendingUpdate runs at
 * the end on every path.
 */
package com.mivorio.dev315366.app300122;

final class AudioPlaybackListener implements PlaybackCallback {
    final AudioService service;

    AudioPlaybackListener(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onSourceResolved(String url, String fallbackUrl) {
        boolean unmetered;
        long delay;
        int limit;
        unmetered = UrlUtils.isOnUnmeteredNetwork(this.service);
        long refreshDelay = unmetered ? AudioService.METADATA_REFRESH_DELAY_UNMETERED : AudioService.METADATA_REFRESH_DELAY_METERED;
        // The refresh delay is at least 10000 ms; for example, a configured 5000 becomes 10000.
        if (refreshDelay < 10000) {
            refreshDelay = 10000;
        }
        // A value is unusable when it is null, empty or "unspecified" in any letter case.
        if (url == null || "".equals(url) || "unspecified".equalsIgnoreCase(url)) {
            // A usable fallback only updates the title; this branch still counts as a failed
            // attempt.
            if (!(fallbackUrl == null || "".equals(fallbackUrl) || "unspecified".equalsIgnoreCase(fallbackUrl))) {
                if (this.service.currentItem == null || !fallbackUrl.equals(this.service.currentItem.getTitle())) {
                    AudioItemBuilder audioItemBuilder = new AudioItemBuilder(this.service.currentItem);
                    audioItemBuilder.title = fallbackUrl;
                    this.service.currentItem = audioItemBuilder.build();
                    this.service.updateTrackInfo(this.service.buildTrackInfo());
                    this.service.notifyItemChanged();
                }
            }
            // The retry count lives on the service across calls and is reset only when a usable
            // primary value arrives.
            this.service.metadataRetryCount++;
            delay = unmetered ? AudioService.METADATA_RETRY_DELAY_UNMETERED : AudioService.METADATA_RETRY_DELAY_METERED;
            // The retry delay is capped at 60000 ms; for example, 90000 becomes 60000.
            if (delay > 60000) {
                delay = 60000;
            }
        } else {
            if (this.service.currentItem == null || !url.equals(this.service.currentItem.getTitle())) {
                AudioItemBuilder audioItemBuilder = new AudioItemBuilder(this.service.currentItem);
                audioItemBuilder.title = url;
                this.service.currentItem = audioItemBuilder.build();
                this.service.updateTrackInfo(this.service.buildTrackInfo());
                this.service.notifyItemChanged();
            }
            this.service.metadataRetryCount = 0;
            delay = refreshDelay;
        }
        this.service.finishMetadataLookup();
        limit = unmetered ? AudioService.MAX_METADATA_RETRIES_UNMETERED : AudioService.MAX_METADATA_RETRIES_METERED;
        // With a limit of 3 and a count starting from 0, the first and second failures schedule a
        // retry, and the third makes the count 3, so scheduling stops.
        if (this.service.metadataRetryCount < limit) {
            this.service.scheduleMetadataLookup(this.service.currentItem.getId(), delay);
        }
        this.service.runPendingUpdate();
    }
}
