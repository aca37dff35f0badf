package com.mivorio.dev315366.app300122;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the playback service.
final class Radio41680CacheSyncTask extends AsyncTask {
    Radio41680 owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Without a playlist or a cache service there is nothing to sync.
        if (owner.playlist == null || owner.audioCacheService == null) return Boolean.FALSE;
        boolean online = NetworkUtil.isOnline();
        boolean downloadAllowed = NetworkUtil.canDownload();
        boolean changed = false;
        // Without a playback service no item is current and play states are left as they are.
        boolean isCurrentPlaylist = owner.audioService != null && owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
        AudioItem currentItem = isCurrentPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
        for (int i = 0; i < owner.playlist.size() && !isCancelled(); i++) {
            AudioItem item = owner.playlist.get(i);
            if (item == null) continue;
            String key = item.getKey();
            boolean isCurrentItem = item.isSameAs(currentItem);
            if (owner.audioCacheService.hasItem(key)) {
                CacheItem cacheItem = owner.audioCacheService.getItem(key);
                // A download flag is cleared when offline or when the file is not there.
                if (cacheItem.isDownloading() && (!online || !owner.isCached(key))) {
                    owner.audioCacheService.setItem(key, CacheState.CANCELLED);
                    changed = true;
                }
                if (owner.audioService == null) continue;
                CacheState state = cacheItem.getState();
                // Queued items start downloading only when downloads are allowed and the file is
                // not already on disk.
                if (downloadAllowed && state == CacheState.QUEUED) {
                    if (item.isCacheable() && !item.getCacheFile().exists()) {
                        owner.audioCacheService.download(key, false, false);
                    }
                } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !isCurrentItem) {
                    owner.audioCacheService.setItem(key, CacheState.STOPPED);
                    changed = true;
                }
            }
            if (isCurrentItem) {
                if (owner.audioService.isPlaying()) {
                    owner.audioCacheService.setItem(key, owner.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                } else if (owner.audioService.isPaused()) {
                    owner.audioCacheService.setItem(key, CacheState.PAUSED);
                    changed = true;
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The list is redrawn only for a run that was not cancelled and changed something.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }
}
