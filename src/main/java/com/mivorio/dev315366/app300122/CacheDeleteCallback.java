/*
 * Completes a cache file deletion for AudioCacheService. On success the entry is marked
 * unavailable and set back to READY, then the deletion is broadcast with its key and path; on
 * failure an error message naming the path is broadcast for the key.
 */
package com.mivorio.dev315366.app300122;

final class CacheDeleteCallback implements DeleteCallback {
    final AudioCacheService service;
    final String key;
    final String path;

    CacheDeleteCallback(AudioCacheService audioCacheService, String str, String str2) {
        this.service = audioCacheService;
        this.key = str;
        this.path = str2;
    }

    @Override
    public final void onResult(boolean z) {
        if (z) {
            this.service.cache.setAvailable(this.key, false);
            this.service.cache.setItem(this.key, CacheState.READY);
            this.service.broadcastDeleted(this.key, this.path);
            return;
        }
        this.service.broadcastErrorMessage(this.key, this.service.getString(R.string.unable_to_delete_file, new Object[]{this.path}));
    }
}
