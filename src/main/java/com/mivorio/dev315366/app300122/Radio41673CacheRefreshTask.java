/*
 * Brings the cache service's per-track states in line with the player on a background thread, then
 * refreshes the list on the UI thread if anything changed. For each playlist entry the cache
 * knows, it may mark a download unavailable, start a queued download, or reset a stale playing
 * mark. When the service holds this same playlist, its current entry gets the live play state.
 */
package com.mivorio.dev315366.app300122;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio41673CacheRefreshTask extends AsyncTask
{
    /**
     * Both callbacks read this without a null check, so it must be set before the task executes.
     */
    Radio41673 radio;

    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean changes = false;
        // With no playlist or no cache service, nothing is scanned and the result is false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            final boolean requireWifi = NetworkUtil.isOnline();
            final boolean respectWifi = NetworkUtil.canDownload();

            if (radio.audioService != null) {
                // The service's current item is used only when it plays this same playlist;
                // otherwise an empty item stands in, and the samePlaylist guards skip the
                // current-item branches.
                final boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                final AudioItem currentAudioItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                final int count = radio.playlist.size();
                // Cancellation is checked before each entry, so a cancel stops the scan between
                // items.
                for (int i = 0; i < count && !isCancelled(); ++i) {
                    final AudioItem ai = radio.playlist.get(i);
                    if (ai != null) {
                        final String id = ai.getId();
                        final boolean isCurrent = ai.isSameAs(currentAudioItem);
                        if (radio.audioCacheService.hasItem(id)) {
                            final CacheItem item = radio.audioCacheService.getItem(id);
                            if (item.isDownloading()) {
                                // A downloading entry is marked unavailable unless isOnline is
                                // true and the track is already cached.
                                if (!(requireWifi && radio.isTrackCached(id))) {
                                    changes = true;
                                    radio.audioCacheService.setAvailable(id, false);
                                }
                            }

                            final CacheState state = item.getState();
                            // A queued entry starts downloading only when canDownload allows it
                            // and its cache file is missing; this does not set changes.
                            if (respectWifi && state == CacheState.QUEUED) {
                                if (ai.isDownloadable() && !ai.getCacheFile().exists()) {
                                    radio.audioCacheService.download(ai.getId(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A playing or streaming mark is kept only on the current item of
                                // this same playlist; any other entry is reset to stopped.
                                if (samePlaylist && isCurrent) {
                                } else {
                                    changes = true;
                                    radio.audioCacheService.setItem(id, CacheState.STOPPED);
                                }
                            }
                        }

                        // This runs even for ids the cache did not report. It sets changes on
                        // every pass while the current item plays or is paused, so each such run
                        // refreshes the list.
                        if (samePlaylist && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    //Streaming.
                                    changes = true;
                                    radio.audioCacheService.setItem(id, CacheState.STREAMING);
                                } else {
                                    //Playing.
                                    changes = true;
                                    radio.audioCacheService.setItem(id, CacheState.PLAYING);
                                }
                            } else if (radio.audioService.isPaused()) {
                                //Paused.
                                changes = true;
                                radio.audioCacheService.setItem(id, CacheState.PAUSED);
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, only the downloading check runs and no play state is
                // written.
                final int count = radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); ++i) {
                    final AudioItem ai = radio.playlist.get(i);
                    if (ai != null) {
                        final String id = ai.getId();
                        if (radio.audioCacheService.hasItem(id)) {
                            final CacheItem item = radio.audioCacheService.getItem(id);
                            if (item.isDownloading()) {
                                if (!(requireWifi && radio.isTrackCached(id))) {
                                    changes = true;
                                    radio.audioCacheService.setAvailable(id, false);
                                }
                            }
                        }
                    }
                }
            }


        }

        return new Boolean(changes);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean changes = (Boolean) result;
        // This runs on the UI thread; a cancelled task or a false result leaves the list
        // untouched.
        if (!isCancelled() && changes) {
            final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
