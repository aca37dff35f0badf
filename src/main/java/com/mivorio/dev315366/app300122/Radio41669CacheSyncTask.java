/*
 * Background pass that keeps the cache service's per-item records for the screen's playlist
 * consistent with connectivity and, when the audio service is bound, with what is playing.
 * doInBackground returns true if any record changed, and onPostExecute then redraws the list
 * through its adapter.
 */
package com.mivorio.dev315366.app300122;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio41669CacheSyncTask extends AsyncTask {
    /**
     * Set by the creator before execute. The constructor does not set it, and doInBackground
     * dereferences it immediately.
     */
    Radio41669 radio;

    Radio41669CacheSyncTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        int count;
        int index = 0;
        boolean result = false;
        if (this.radio.playlist == null || this.radio.audioCacheService == null) {
            return new Boolean(false);
        }
        // Both network values are read once, so all items in one pass see the same connectivity.
        boolean online = NetworkUtil.isOnline();
        boolean canDownload = NetworkUtil.canDownload();
        if (this.radio.audioService != null) {
            // When the screen and service lists differ, isCurrentPlaylist is false, and every
            // check below that uses isCurrent is then decided by it alone.
            boolean isCurrentPlaylist = this.radio.playlist.sameAs(this.radio.audioService.getPlaylist());
            AudioItem currentItem = isCurrentPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            count = this.radio.playlist.size();
            boolean updated = false;
            // The count is taken before looping and cancellation is checked per item, so a
            // cancelled task stops between items.
            while (index < count && !isCancelled()) {
                AudioItem audioItem = this.radio.playlist.get(index);
                if (audioItem != null) {
                    String key = audioItem.getKey();
                    boolean isCurrent = audioItem.isSameAs(currentItem);
                    if (this.radio.audioCacheService.hasItem(key)) {
                        CacheItem item = this.radio.audioCacheService.getItem(key);
                        if (item.available) {
                            // An available entry becomes unavailable when offline or when its
                            // cached file is gone. Nothing here sets it back to true.
                            if (!(online && this.radio.isCached(key))) {
                                this.radio.audioCacheService.setAvailable(key, false);
                                updated = true;
                            }
                        }
                        CacheState state = item.getState();
                        // The download branch runs only for QUEUED items while downloads are
                        // allowed. Every other state goes to the first branch, where only PLAYING
                        // or STREAMING records not belonging to the service's current item are set
                        // to STOPPED.
                        if (!(canDownload && state == CacheState.QUEUED)) {
                            if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                if (!isCurrentPlaylist || !isCurrent) {
                                    this.radio.audioCacheService.setItem(key, CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        } else if (audioItem.isDownloadable() && !audioItem.getCacheFile().exists()) {
                            // A started download leaves updated unchanged, so it alone does not
                            // cause a redraw.
                            this.radio.audioCacheService.download(audioItem.getKey(), false, false);
                        }
                    }
                    // The current item's state always follows the service: STREAMING or PLAYING
                    // while playing, PAUSED when paused, and untouched otherwise. This also runs
                    // when no record exists yet, and it sets updated each pass during playback or
                    // pause.
                    if (isCurrentPlaylist && isCurrent) {
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.audioCacheService.setItem(key, CacheState.STREAMING);
                                updated = true;
                            } else {
                                this.radio.audioCacheService.setItem(key, CacheState.PLAYING);
                                updated = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.audioCacheService.setItem(key, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
                index++;
            }
            changed = updated;
        } else {
            // With no audio service only availability is checked.
            changed = false;
            count = this.radio.playlist.size();
            while (index < count && !isCancelled()) {
                AudioItem audioItem = this.radio.playlist.get(index);
                if (audioItem != null) {
                    String key = audioItem.getKey();
                    if (this.radio.audioCacheService.hasItem(key)) {
                        if (this.radio.audioCacheService.getItem(key).available) {
                            if (!(online && this.radio.isCached(key))) {
                                this.radio.audioCacheService.setAvailable(key, false);
                                changed = true;
                            }
                        }
                    }
                }
                index++;
            }
        }
        if (changed) {
            result = true;
        }
        return new Boolean(result);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // A cancelled task skips the redraw even if records were already rewritten.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
