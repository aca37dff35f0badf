/*
 * Matches each playlist item's cache entry to the network and the audio service on a background
 * thread. It then redraws the list only if doInBackground reports a change. Cached entries are
 * marked unavailable unless the device is on Wi-Fi and the path is pinned. When the audio service
 * is bound, play states also follow the item it is on. The radio field has no constructor and must
 * be assigned before execute, because doInBackground reads it without a null check.
 */
package com.mivorio.dev315366.app300122;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio41670CacheSyncTask extends AsyncTask {
    Radio41670 radio;

    @Override
    protected final Object doInBackground(Object[] paramsIgnored) {
        boolean haveChanges;
        boolean isCurrent;
        // With no playlist or no cache service, the pass changes nothing and reports false.
        if (this.radio.playlist == null || this.radio.cacheService == null) {
            if (this.radio.playlist != null) {
                AudioCacheService audioCacheService = this.radio.cacheService;
            }
            return Boolean.valueOf(false);
        }
        // Both network flags are read once before the loop, so a network change during a pass is
        // seen only by the next run.
        boolean wifiConnected = NetworkUtil.isWifi();
        boolean mobileConnected = NetworkUtil.isMobile();
        if (this.radio.audioService != null) {
            // When the service does not hold this playlist, every PLAYING or STREAMING entry is
            // set to STOPPED and no item takes the service's state.
            boolean sheduledOrPlayed = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
            AudioItem currentItem = sheduledOrPlayed ? this.radio.audioService.getCurrentItem() : AudioItem.getEmptyItem();
            int playlistSize = this.radio.playlist.size();
            haveChanges = false;
            int i = 0;
            // Cancellation is checked before each item, so a cancel stops partway through the list
            // and keeps the changes already made.
            while (i < playlistSize && !isCancelled()) {
                AudioItem item = this.radio.playlist.getItem(i);
                if (item != null) {
                    String path = item.getPath();
                    isCurrent = item.isSameAs(currentItem);
                    if (this.radio.cacheService.hasItem(path)) {
                        CacheItem cacheItem = this.radio.cacheService.getItem(path);
                        if (cacheItem.isCached()) {
                            boolean isPinned = false;
                            // Pinning is checked only on Wi-Fi, so off Wi-Fi every cached entry is
                            // marked unavailable. Example: a cached, pinned path on mobile data
                            // still gets setAvailable(path, false).
                            if (wifiConnected) {
                                isPinned = Radio41670.isPinned(this.radio, path);
                            }
                            if (!isPinned) {
                                this.radio.cacheService.setAvailable(path, false);
                                haveChanges = true;
                            }
                        }
                        CacheState state = cacheItem.getState();
                        // On mobile data, a queued streamable item whose record is not downloaded
                        // gets setQueued(path, false, false). This branch does not set
                        // haveChanges, so on its own it triggers no redraw.
                        if (mobileConnected && state == CacheState.QUEUED) {
                            if (item.isStreamable()) {
                                if (!item.getCacheRecord().isDownloaded()) {
                                    this.radio.cacheService.setQueued(item.getPath(), false, false);
                                }
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!sheduledOrPlayed || !isCurrent)) {
                            this.radio.cacheService.setItem(path, CacheState.STOPPED);
                            haveChanges = true;
                        }
                    }
                    // Runs whether or not the item has a cache entry, so the current item takes
                    // the service's state. A service that is neither playing nor paused leaves the
                    // entry as it was.
                    if (sheduledOrPlayed && isCurrent) {
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.cacheService.setItem(path, CacheState.STREAMING);
                                haveChanges = true;
                            } else {
                                this.radio.cacheService.setItem(path, CacheState.PLAYING);
                                haveChanges = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.cacheService.setItem(path, CacheState.PAUSED);
                            haveChanges = true;
                        }
                    }
                }
                i++;
            }
        } else {
            // Without a bound audio service only the availability rule runs, and play states are
            // left untouched.
            int playlistSize2 = this.radio.playlist.size();
            haveChanges = false;
            int i2 = 0;
            while (i2 < playlistSize2 && !isCancelled()) {
                AudioItem item2 = this.radio.playlist.getItem(i2);
                if (item2 != null) {
                    String path2 = item2.getPath();
                    if (this.radio.cacheService.hasItem(path2)) {
                        if (this.radio.cacheService.getItem(path2).isCached()) {
                            boolean isPinned2 = false;
                            if (wifiConnected) {
                                isPinned2 = Radio41670.isPinned(this.radio, path2);
                            }
                            if (!isPinned2) {
                                this.radio.cacheService.setAvailable(path2, false);
                                haveChanges = true;
                            }
                        }
                    }
                }
                i2++;
            }
        }
        return new Boolean(haveChanges);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result2) {
        Boolean haveChanges = (Boolean) result2;
        // notifyDataSetChanged is called only for a run that finished, changed an entry and found
        // an adapter.
        if (!isCancelled() && haveChanges.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
