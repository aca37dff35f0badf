/*
 * Background pass over Radio41676's playlist that reconciles each entry's cache state with network
 * status and the audio service, then refreshes the list adapter on the UI thread when any state
 * was written. radio must be set before execute, as both phases use it unchecked. Nothing is done
 * unless playlist and audioCacheService are both present.
 */
package com.mivorio.dev315366.app300122;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class StationCacheStateRefreshTask extends AsyncTask {
    Radio41676 radio;

    /**
     * With nothing here, a cancelled task ends without touching the adapter, since AsyncTask skips
     * onPostExecute after cancel.
     */
    @Override
    protected void onCancelled() {
    }

    @Override
    protected Object doInBackground(final Object[] arr) {
        // Becomes true only on setItem writes; a started download leaves it false.
        boolean changes = false;
        if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
            // Holds NetworkUtil.isOnline(). When true, download flags survive for URLs whose file
            // isTrackCached finds.
            final boolean disableCache = NetworkUtil.isOnline();
            // When canDownload is true, QUEUED cacheable entries with no file on disk start
            // downloading.
            final boolean disableCacheData = NetworkUtil.canDownload();
            if (this.radio.audioService != null) {
                // True when the service plays this same playlist; only then is its current item
                // used for matching.
                final boolean playing = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                AudioItem local;
                if (playing) {
                    local = this.radio.audioService.getCurrentItem();
                } else {
                    local = AudioItem.empty();
                }
                AudioItem item;
                boolean currentlyPlaying;
                int length = this.radio.playlist.size();
                // Checked per entry, so cancelling stops the pass midway; earlier writes remain.
                for (int index = 0; (index < length) && (!this.isCancelled()); ++index) {
                    item = this.radio.playlist.getItem(index);
                    if (item != null) {
                        final String mediaUrl = item.getKey();
                        currentlyPlaying = item.isSameAs(local);
                        if (this.radio.audioCacheService.hasItem(mediaUrl)) {
                            final CacheItem cacheItem = this.radio.audioCacheService.getItem(mediaUrl);
                            // A download flag is cancelled when offline or when isTrackCached
                            // fails for this URL.
                            if (cacheItem.isDownloading() && (!disableCache || !this.radio.isTrackCached(mediaUrl))) {
                                this.radio.audioCacheService.setItem(mediaUrl, CacheState.CANCELLED);
                                changes = true;
                            }
                            // Taken from the CacheItem fetched before the possible CANCELLED
                            // write.
                            final CacheState cacheState = cacheItem.getState();
                            // Otherwise a PLAYING or STREAMING mark on anything but the current
                            // entry of the active playlist becomes STOPPED.
                            if (disableCacheData && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getCacheFile().exists()) {
                                    this.radio.audioCacheService.download(item.getKey(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                    && (!playing || !currentlyPlaying)) {
                                this.radio.audioCacheService.setItem(mediaUrl, CacheState.STOPPED);
                                changes = true;
                            }
                        }
                        // Runs last for the current entry, so its live state wins: STREAMING or
                        // PLAYING while playing, PAUSED when paused.
                        if (playing && currentlyPlaying) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setItem(mediaUrl, CacheState.STREAMING);
                                    changes = true;
                                } else {
                                    this.radio.audioCacheService.setItem(mediaUrl, CacheState.PLAYING);
                                    changes = true;
                                }
                            } else {
                                // Neither playing nor paused: leave the entry as it is and move to
                                // the next one.
                                if (!this.radio.audioService.isPaused()) {
                                    continue;
                                }
                                this.radio.audioCacheService.setItem(mediaUrl, CacheState.PAUSED);
                                changes = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, only stale download flags are cancelled, by the same
                // rule as above.
                int length = this.radio.playlist.size();
                for (int index = 0; (index < length) && (!this.isCancelled()); ++index) {
                    AudioItem item = this.radio.playlist.getItem(index);
                    if (item != null) {
                        String mediaUrl = item.getKey();
                        if (this.radio.audioCacheService.hasItem(mediaUrl)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(mediaUrl);
                            if (cacheItem.isDownloading() && (!disableCache || !this.radio.isTrackCached(mediaUrl))) {
                                this.radio.audioCacheService.setItem(mediaUrl, CacheState.CANCELLED);
                                changes = true;
                            }
                        }
                    }
                }
            }
        } else if (this.radio.playlist != null) {
            final AudioCacheService audioCacheService = this.radio.audioCacheService;
        }
        return new Boolean(changes);
    }

    @Override
    protected void onPostExecute(final Object o) {
        // Refresh only if the task was not cancelled and something changed; a null adapter is
        // skipped.
        if (!this.isCancelled() && ((Boolean) o)) {
            final BaseAdapter baseAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
