/*
 * Walks each playlist track off the UI thread and adjusts its cache entry from the network state
 * and the playback service, returning whether any entry changed. The radio field is read without a
 * check, so it must be set before execute. Cancelling stops the loop at the next track, and
 * onPostExecute redraws the list only after an uncancelled run that changed something.
 */
package com.mivorio.dev315366.app300122;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache states of the playlist's tracks in line with the network and the playback
 * service, off the UI thread; the list is redrawn when something changed.
 */
final class Radio41672LoadTask extends AsyncTask<Void, Void, Boolean> {
    Radio41672 radio;

    @Override
    protected Boolean doInBackground(Void... params) {
        // With no playlist or cache service, nothing is checked and the list is not redrawn.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return Boolean.FALSE;
        }
        boolean online = NetworkUtil.isOnline();
        boolean downloadAllowed = NetworkUtil.canDownload();
        boolean changed = false;
        // The current track counts only while the service plays this playlist.
        boolean isCurrentPlaylist = radio.audioService != null
                && radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
        AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
        int count = radio.playlist.size();
        for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = radio.playlist.getItem(i);
            if (item == null) {
                continue;
            }
            String key = item.getKey();
            boolean isCurrentItem = item.isSameAs(currentItem);
            if (radio.audioCacheService.hasItem(key)) {
                CacheItem cacheItem = radio.audioCacheService.getItem(key);
                // A download left marked while offline, or for a track not on disk, is cancelled.
                if (cacheItem.isDownloading() && (!online || !radio.isCached(key))) {
                    radio.audioCacheService.setItem(key, CacheState.CANCELLED);
                    changed = true;
                }
                // Without a playback service, queued downloads and playing marks are left as they
                // are.
                if (radio.audioService == null) {
                    continue;
                }
                CacheState state = cacheItem.getState();
                // While downloads are not allowed, a queued track stays queued.
                if (downloadAllowed && state == CacheState.QUEUED) {
                    if (item.isCacheable() && !item.getCacheFile().exists()) {
                        radio.audioCacheService.download(key, false, false);
                    }
                }
                else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                        && (!isCurrentPlaylist || !isCurrentItem)) {
                    // A stale PLAYING or STREAMING mark on a track this playlist is not playing
                    // now resets to STOPPED.
                    radio.audioCacheService.setItem(key, CacheState.STOPPED);
                    changed = true;
                }
            }
            // The current track gets the live state even without a cache entry; a service neither
            // playing nor paused sets nothing.
            if (isCurrentPlaylist && isCurrentItem) {
                if (radio.audioService.isPlaying()) {
                    radio.audioCacheService.setItem(key, radio.audioService.isStreaming()
                            ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                }
                else if (radio.audioService.isPaused()) {
                    radio.audioCacheService.setItem(key, CacheState.PAUSED);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        // A cancelled run never redraws, even if it changed entries before stopping.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
