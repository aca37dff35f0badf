/*
 * Runs on a background thread to reconcile each playlist item's cache entry with the network state
 * and the playback service. Then, on the UI thread, it refreshes the list adapter if any entry was
 * changed. The owner must be assigned before execute, because the task reads owner.playlist,
 * owner.audioCacheService and owner.audioService directly. Cancelling stops the loop between items
 * and suppresses the adapter refresh.
 */
package com.mivorio.dev315366.app300122;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the playback service.
final class Radio41678CacheSyncTask extends AsyncTask {
    /**
     * Set by the creator after construction; a null owner fails at the first field read.
     */
    Radio41678 owner;

    Radio41678CacheSyncTask() {
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {return this._syncCacheTask(params);}

    private Boolean _syncCacheTask(Object params[]) {
        // Without a playlist or a cache service there is nothing to reconcile, so the result is
        // false and no refresh follows.
        if (owner.playlist == null || owner.audioCacheService == null) {
            if (owner.playlist != null) {
                AudioCacheService unusedService = owner.audioCacheService;
            }
            Boolean result = Boolean.valueOf(false);
            return result;
        }
        // Network state is read once, so every item in one run is judged against the same
        // snapshot.
        boolean online = NetworkUtil.isOnline();
        boolean downloadAllowed = NetworkUtil.canDownload();
        boolean changed = false;
        // With no playback service bound, only downloads are cancelled and play states are left
        // untouched.
        if (owner.audioService == null) {
            int count = owner.playlist.size();
            int i = 0;
            while (i < count && !isCancelled()) {
                AudioItem item = owner.playlist.get(i);
                if (item != null) {
                    String key = item.getKey();
                    if (owner.audioCacheService.hasItem(key)) {
                        CacheItem cacheItem = owner.audioCacheService.getItem(key);
                        // A download is cancelled when the device is offline or the owner does not
                        // report the key as cached.
                        if (cacheItem.isDownloading() && (!online || !owner.isCached(key))) {
                            owner.audioCacheService.setItem(key, CacheState.CANCELLED);
                            changed = true;
                        }
                    }
                }
                i++;
            }
        } else {
            boolean isCurrentPlaylist;
            AudioItem currentItem;
            // An item can only be current when the service holds this same playlist; otherwise
            // items are compared against AudioItem.empty().
            isCurrentPlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
            if (isCurrentPlaylist) currentItem = owner.audioService.getCurrentItem();
            else currentItem = AudioItem.empty();
            int count = owner.playlist.size();
            int i = 0;
            while (i < count && !isCancelled()) {
                AudioItem item = owner.playlist.get(i);
                if (item != null) {
                    String key = item.getKey();
                    boolean isCurrentItem = item.isSameAs(currentItem);
                    if (owner.audioCacheService.hasItem(key)) {
                        CacheItem cacheItem = owner.audioCacheService.getItem(key);
                        if (cacheItem.isDownloading() && (!online || !owner.isCached(key))) {
                            owner.audioCacheService.setItem(key, CacheState.CANCELLED);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // A queued item is started only when downloading is allowed, the item is
                        // cacheable and it has no cache file on disk yet. Starting a download does
                        // not set changed.
                        if (downloadAllowed && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getCacheFile().exists()) {
                                owner.audioCacheService.download(item.getKey(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                            // A PLAYING or STREAMING mark on any item other than the service's
                            // current one is reset to STOPPED.
                            owner.audioCacheService.setItem(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The else below belongs to the isPlaying test. The current item becomes
                    // STREAMING or PLAYING while playing, PAUSED while paused, and otherwise keeps
                    // its state. This step runs even when the key had no cache entry.
                    if (isCurrentPlaylist && isCurrentItem) if (owner.audioService.isPlaying()) {
                        if (owner.audioService.isStreaming()) {
                            owner.audioCacheService.setItem(key, CacheState.STREAMING);
                            changed = true;
                        } else {
                            owner.audioCacheService.setItem(key, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (owner.audioService.isPaused()) {
                        owner.audioCacheService.setItem(key, CacheState.PAUSED);
                        changed = true;
                    }
                }
                i++;
            }
        }
        // Example: three items, where the second is current and streaming and the first is still
        // marked PLAYING. The first becomes STOPPED, the second STREAMING, and true is returned.
        Boolean result = Boolean.valueOf(changed);
        return result;
    }

    @Override
    protected final void onPostExecute(Object result) {
        _onCacheSyncComplete((Boolean)result);
    }

    private void _onCacheSyncComplete(Boolean changed) {
        // A cancelled task's result is discarded, and a run that changed nothing skips the redraw.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }
}
