package com.mivorio.dev315366.app300122;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache states of the activity's tracks in line with the network and the playback
 * service, off the main thread; the rows are redrawn when something changed.
 */
final class Radio41667CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

    Radio41667 radio;

    @Override
    protected Boolean doInBackground(Void... params) {
        if (radio.playlist == null || radio.cacheService == null) {
            return false;
        }
        boolean online = NetworkUtil.isOnline();
        boolean downloadAllowed = NetworkUtil.canDownload();
        // Only the service's current track of this playlist counts as playing.
        boolean isCurrentPlaylist = radio.audioService != null && radio.isPlayingPlaylist();
        AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
        boolean changed = false;
        for (int i = 0; i < radio.playlist.size() && !isCancelled(); i++) {
            AudioItem item = radio.playlist.get(i);
            if (item == null) {
                continue;
            }
            String key = item.getKey();
            boolean isCurrentItem = item.isSameAs(currentItem);
            if (radio.cacheService.hasItem(key)) {
                CacheItem cacheItem = radio.cacheService.getItem(key);
                // A download that can't go on (offline, or its file is gone) is marked cancelled.
                if (cacheItem.isDownloading() && (!online || !radio.isCached(key))) {
                    radio.cacheService.setItem(key, CacheState.CANCELLED);
                    changed = true;
                }
                // Without a playback service only the download flags are checked.
                CacheState state = cacheItem.getState();
                if (radio.audioService == null) {
                    continue;
                }
                if (downloadAllowed && state == CacheState.QUEUED) {
                    if (item.isCacheable() && !item.getCacheFile().exists()) {
                        radio.cacheService.download(key, false, false);
                    }
                } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !(isCurrentPlaylist && isCurrentItem)) {
                    radio.cacheService.setItem(key, CacheState.STOPPED);
                    changed = true;
                }
            }
            if (isCurrentPlaylist && isCurrentItem) {
                if (radio.audioService.isPlaying()) {
                    radio.cacheService.setItem(key, radio.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                } else if (radio.audioService.isPaused()) {
                    radio.cacheService.setItem(key, CacheState.PAUSED);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
