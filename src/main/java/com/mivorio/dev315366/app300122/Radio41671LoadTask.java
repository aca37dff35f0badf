package com.mivorio.dev315366.app300122;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache states of the second radio screen's playlist items in line with the network and
 * the audio service. The list is redrawn only when an entry changed.
 */
final class Radio41671LoadTask extends AsyncTask {
    /**
     * Must be assigned before execute, since the constructor leaves it null.
     */
    Radio41671 radio;

    Radio41671LoadTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Without a playlist or a cache service there is nothing to sync.
        if (this.radio.playlist == null || this.radio.audioCacheService == null) {
            return Boolean.FALSE;
        }
        // Network state is read once, so every item in one pass is judged against the same values.
        boolean online = NetworkUtil.isOnline();
        boolean canDownload = NetworkUtil.canDownload();
        // Play states are compared with the service's current item only while the service holds
        // this playlist; without the service only stale download flags are cleared.
        boolean isCurrentPlaylist = this.radio.audioService != null && this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
        AudioItem currentItem = isCurrentPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
        boolean changed = false;
        int count = this.radio.playlist.size();
        // Checked per item, so a cancel stops mid-playlist and keeps the changes already made.
        for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = this.radio.playlist.getItem(i);
            if (item == null) {
                continue;
            }
            String key = item.getKey();
            boolean isCurrentItem = item.isSameAs(currentItem);
            if (this.radio.audioCacheService.hasItem(key)) {
                CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                // A download flag is cleared when offline or when its file is gone.
                if (cacheItem.isDownloading() && (!online || !this.radio.isCached(key))) {
                    this.radio.audioCacheService.setItem(key, CacheState.CANCELLED);
                    changed = true;
                }
                if (this.radio.audioService != null) {
                    CacheState state = cacheItem.getState();
                    // Queued items start downloading when downloads are allowed and the file is not
                    // on disk yet; a play state on any other item goes back to STOPPED.
                    if (canDownload && state == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getCacheFile().exists()) {
                            this.radio.audioCacheService.download(key, false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !(isCurrentPlaylist && isCurrentItem)) {
                        this.radio.audioCacheService.setItem(key, CacheState.STOPPED);
                        changed = true;
                    }
                }
            }
            // The current item takes the service's play state, with or without a cache entry.
            if (isCurrentPlaylist && isCurrentItem) {
                if (this.radio.audioService.isPlaying()) {
                    this.radio.audioCacheService.setItem(key, this.radio.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                } else if (this.radio.audioService.isPaused()) {
                    this.radio.audioCacheService.setItem(key, CacheState.PAUSED);
                    changed = true;
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled run or one that changed nothing leaves the list as it is.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
