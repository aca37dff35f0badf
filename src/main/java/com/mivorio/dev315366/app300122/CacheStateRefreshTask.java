/*
 * Runs off the UI thread to bring each playlist entry's cache state in line with network status
 * and the audio service, then refreshes the list adapter on the UI thread when any state was
 * written. With an audio service, stale download flags are cancelled, queued items may start
 * downloading, leftover PLAYING or STREAMING marks become STOPPED, and the current item gets its
 * live state. Without one, only download flags are cancelled. Nothing happens unless both playlist
 * and cacheService are present.
 */
package com.mivorio.dev315366.app300122;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask {
    /**
     * Must be assigned before execute, since doInBackground and onPostExecute both dereference it
     * without a check.
     */
    Radio41675 radio;

    @Override
    protected Object doInBackground(final Object[] arr) {
        // Set by every setItem write below; starting a download alone leaves it false, so no
        // adapter refresh follows from that.
        boolean notifyAdapter = false;
        if ((radio.playlist != null) && (radio.cacheService != null)) {
            boolean keepLocalStorage = NetworkUtil.isOnline();
            // When canDownload is true, QUEUED items are considered for a download start.
            boolean disableCacheOnLimitedData = NetworkUtil.canDownload();
            if (radio.audioService != null) {
                AudioItem currentlyPlaying;
                // The service's current item is used only when the service plays this same
                // playlist; otherwise comparisons run against AudioItem.empty().
                boolean isPlayingThisPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                if (isPlayingThisPlaylist) {
                    currentlyPlaying = radio.audioService.getCurrentItem();
                } else {
                    currentlyPlaying = AudioItem.empty();
                }
                int itemCount = radio.playlist.size();
                // Cancellation is checked per entry, so a cancelled task stops mid-list; writes
                // already made stay, and no refresh follows.
                for (int i = 0; (i < itemCount) && (!isCancelled()); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getKey();
                        boolean locallyPlaying = item.isSameAs(currentlyPlaying);
                        // Entries unknown to the cache service skip these corrections but can
                        // still receive the live state below.
                        if (radio.cacheService.hasItem(itemId)) {
                            CacheItem cacheItem = radio.cacheService.getItem(itemId);
                            // A download flag is cleared when offline or when isTrackCached fails
                            // for this URL.
                            if (cacheItem.isDownloading() && (!(keepLocalStorage) || !(radio.isTrackCached(itemId)))) {
                                radio.cacheService.setItem(itemId, CacheState.CANCELLED);
                                notifyAdapter = true;
                            }
                            // Read from the CacheItem fetched before any CANCELLED write above.
                            CacheState cacheState = cacheItem.getState();
                            // When downloads are allowed, queued cacheable items not yet on disk
                            // start downloading. This does not mark the adapter as changed.
                            if (disableCacheOnLimitedData && (cacheState == CacheState.QUEUED)) {
                                if (item.isCacheable() && !(item.getCacheFile().exists())) {
                                    radio.cacheService.download(item.getKey(), false, false);
                                }
                            } else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && (!(isPlayingThisPlaylist) || !(locallyPlaying))) {
                                radio.cacheService.setItem(itemId, CacheState.STOPPED);
                                notifyAdapter = true;
                            }
                        }
                        // Runs after the corrections, so the current entry ends with STREAMING,
                        // PLAYING or PAUSED; when the service is neither playing nor paused,
                        // nothing is written.
                        if (isPlayingThisPlaylist && locallyPlaying) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setItem(itemId, CacheState.STREAMING);
                                    notifyAdapter = true;
                                } else {
                                    radio.cacheService.setItem(itemId, CacheState.PLAYING);
                                    notifyAdapter = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setItem(itemId, CacheState.PAUSED);
                                notifyAdapter = true;
                            }
                        }
                    }
                }
            } else {
                int audioItemCount = radio.playlist.size();
                for (int i = 0; (i < audioItemCount) && (!(isCancelled())); i++) {
                    AudioItem currentItem = radio.playlist.getItem(i);
                    if (currentItem == null) {
                        continue;
                    }
                    String mediaUrl = currentItem.getKey();
                    if (!(radio.cacheService.hasItem(mediaUrl))) {
                        continue;
                    }
                    CacheItem cachedItem = radio.cacheService.getItem(mediaUrl);
                    // Same rule as with a service: go on only for a downloading entry when offline
                    // or when isTrackCached fails.
                    if (!(cachedItem.isDownloading()) || (keepLocalStorage && radio.isTrackCached(mediaUrl))) {
                        continue;
                    }
                    radio.cacheService.setItem(mediaUrl, CacheState.CANCELLED);
                    notifyAdapter = true;
                }
            }
        } else if (radio.playlist != null) {
            AudioCacheService localCacheService = radio.cacheService;
        }
        return new Boolean(notifyAdapter);
    }

    /**
     * There is nothing to undo on cancel; AsyncTask calls this instead of onPostExecute, so no
     * refresh happens.
     */
    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(final Object obj) {
        Boolean bool = ((Boolean) obj);
        if (!(isCancelled()) && bool.booleanValue()) {
            BaseAdapter adapter = ((BaseAdapter) radio.getListAdapter());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
