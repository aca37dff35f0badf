/*
 * Reconciles the cache service's per-item records with the screen's playlist on a background
 * thread, then refreshes the list when anything changed. For each playlist item, doInBackground
 * clears the available flag when offline or when radio.isCached rejects the id. It downloads
 * queued cacheable items whose cache file is missing, but only when NetworkUtil.canDownload allows
 * it. It marks PLAYING or STREAMING records STOPPED unless they are the player's current item, and
 * it copies the player's state onto the current item. The radio field must be set before execute,
 * since doInBackground reads it at once.
 */
package com.mivorio.dev315366.app300122;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio41660CacheSyncTask extends AsyncTask
{
    /*
     * METHODS
     */

    @Override
    protected Object doInBackground(Object[] objs)
    {
        boolean changed = false;

        // With no playlist or no cache service, nothing is checked and false is returned, so the
        // list is not refreshed.
        if (radio.playlist == null || radio.cacheService == null)
        {
            return new Boolean(changed);
        }

        // Both network checks are made once per run, so every item is judged against the same
        // answer.
        boolean online = NetworkUtil.isOnline();
        boolean wifi = NetworkUtil.canDownload();

        if (radio.audioService != null)
        {
            // Only when the player holds this same playlist is its current item used; otherwise
            // items are compared with AudioItem.empty().
            boolean sameList = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());

            AudioItem current = sameList ? radio.audioService.getCurrentItem() : AudioItem.empty();

            int items = radio.playlist.size();

            // Cancellation is checked before each item, so a cancel stops the walk between items
            // and keeps the changes already made.
            for (int ix = 0; ix < items && !isCancelled(); ++ix)
            {
                AudioItem item = radio.playlist.getItem(ix);
                if (item == null)
                {
                    continue;
                }

                String id = item.getId();
                boolean sameItem = item.isSameAs(current);

                if (radio.cacheService.hasItem(id))
                {
                    CacheItem cache = radio.cacheService.getItem(id);

                    // Mark a cached item as unavailable unless we're online and the radio accepts it.
                    if (cache.available)
                    {
                        if (!online || !radio.isCached(id))
                        {
                            radio.cacheService.setAvailable(id, false);
                            changed = true;
                        }
                    }

                    // Reset queued items that are cacheable and not local.
                    CacheState state = cache.getState();

                    // If a queued item cannot be downloaded, it still falls through to the next
                    // test, which leaves it alone because it is neither PLAYING nor STREAMING.
                    if (wifi && state == CacheState.QUEUED)
                    {
                        if (item.isCacheable() && !item.getCacheFile().exists())
                            radio.cacheService.download(item.getId(), false, false);
                    }
                    // Mark item as no longer playing/streaming.
                    else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
                    {
                        // For example, a record left PLAYING for an item the player has moved past
                        // becomes STOPPED here, and the current-item block below then skips it.
                        if (!sameList || !sameItem)
                        {
                            radio.cacheService.setItem(id, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // If this is the current (active) item in the playing/streaming playlist, check
                // whether it's playing or streaming.
                if (sameList && sameItem)
                {
                    // This block runs even when the cache has no record for the id, so setItem may
                    // be called for an id hasItem rejected. If the player is neither playing nor
                    // paused, the record keeps its state.
                    if (radio.audioService.isPlaying())
                    {
                        if (radio.audioService.isStreaming())
                        {
                            radio.cacheService.setItem(id, CacheState.STREAMING);
                            changed = true;
                        }
                        else
                        {
                            radio.cacheService.setItem(id, CacheState.PLAYING);
                            changed = true;
                        }
                    }
                    else
                    {
                        if (radio.audioService.isPaused())
                        {
                            radio.cacheService.setItem(id, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        }
        else
        {
            // Without a bound player there is no current item, so only availability is reconciled
            // and play states are left as they are.
            int items = radio.playlist.size();

            for (int ix = 0; ix < items && !isCancelled(); ++ix)
            {
                AudioItem urlInfo = radio.playlist.getItem(ix);
                if (urlInfo == null)
                    continue;

                String id = urlInfo.getId();

                if (radio.cacheService.hasItem(id))
                {
                    CacheItem cache = radio.cacheService.getItem(id);

                    if (cache.available && (!online || !radio.isCached(id)))
                    {
                        radio.cacheService.setAvailable(id, false);
                        changed = true;
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        Boolean changed = (Boolean) result;
        if (isCancelled() || !changed)
            return;

        // The cast assumes the list adapter is a BaseAdapter.
        BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCancelled()
    {
    }

    Radio41660 radio;
}
