/*
 * Passes each cache state change first to AudioCacheService.handleStateChange and then to the
 * service's stateListener, if one is set.
 */
package com.mivorio.dev315366.app300122;

final class ServiceStateListener implements CacheStateListener {
    final AudioCacheService service;

    ServiceStateListener(AudioCacheService audioCacheService) {
        this.service = audioCacheService;
    }

    @Override
    public final void onStateChanged(String url, CacheState cacheState) {
        this.service.handleStateChange(url, cacheState);
        if (this.service.stateListener != null) {
            this.service.stateListener.onStateChanged(url, cacheState);
        }
    }
}
