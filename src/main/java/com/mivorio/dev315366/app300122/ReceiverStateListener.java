/*
 * Forwards a cache state change to the receiver's AudioCacheService: the service's
 * handleStateChange runs first, then the service's stateListener, if one is set, gets the same key
 * and state.
 */
package com.mivorio.dev315366.app300122;

final class ReceiverStateListener implements CacheStateListener {
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    ReceiverStateListener(AudioCacheService$AudioCacheLoaderReceiver audioCacheService$AudioCacheLoaderReceiver) {
        this.receiver = audioCacheService$AudioCacheLoaderReceiver;
    }

    @Override
    public final void onStateChanged(String url, CacheState cacheState) {
        this.receiver.service.handleStateChange(url, cacheState);
        if (this.receiver.service.stateListener != null) {
            this.receiver.service.stateListener.onStateChanged(url, cacheState);
        }
    }
}
