/*
 * Reconciles each playlist item's cache entry with current connectivity and the audio service, off
 * the UI thread, then redraws the list on the UI thread only if an entry changed. The constructor
 * leaves radio null, so the creator must assign it before execute. doInBackground walks the
 * playlist once per run: it marks cached entries unavailable when offline or the track isn't
 * cached, starts downloads for queued items, and sets the playing, streaming, paused or stopped
 * state from the player. Its Boolean result tells onPostExecute whether to call
 * notifyDataSetChanged.
 */
package com.mivorio.dev315366.app300122;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio41659CacheRefreshTask extends AsyncTask
{

    /**
     * Activity whose playlist, cacheService, audioService and list adapter the task reads and
     * writes; never set here, so it must be assigned before the task runs.
     */
    com.mivorio.dev315366.app300122.Radio41659 radio;

    Radio41659CacheRefreshTask()
    {
    }

    // Brings the cache states of the playlist items in line with the network and the player.
    protected Object doInBackground(Object aobj[])
    {
        // Becomes true once any cache entry's availability or state is written; this is what
        // decides whether the list is redrawn.
        boolean flag;
        if(radio.playlist != null && radio.cacheService != null)
        {
            // Both network checks are read once, so a change in connectivity during the loop is
            // not seen until the next run.
            boolean flag1 = NetworkUtil.isOnline();
            boolean flag2 = NetworkUtil.canDownload();
            if(radio.audioService != null)
            {
                // When the service holds a different playlist, no row can count as current,
                // because flag4 is only ever used together with flag3.
                boolean flag3 = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                com.mivorio.dev315366.app300122.AudioItem audioitem;
                if(flag3)
                    audioitem = radio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                int i = radio.playlist.size();
                flag = false;
                // Checking isCancelled each pass lets a cancelled run stop mid-list; onPostExecute
                // then skips the redraw anyway.
                for(int j = 0; j < i && !isCancelled(); j++)
                {
                    com.mivorio.dev315366.app300122.AudioItem audioitem1 = radio.playlist.get(j);
                    if(audioitem1 != null)
                    {
                        String s1 = audioitem1.getId();
                        boolean flag4 = audioitem1.isSameAs(audioitem);
                        if(radio.cacheService.hasItem(s1))
                        {
                            CacheItem cacheitem = radio.cacheService.getItem(s1);
                            CacheState cachestate;
                            // An available entry is downgraded when the device is offline or the
                            // track file isn't cached; for example, offline with the file present
                            // still sets available to false.
                            if(cacheitem.available && (!flag1 || !radio.isTrackCached(s1)))
                            {
                                radio.cacheService.setAvailable(s1, false);
                                flag = true;
                            }
                            cachestate = cacheitem.getState();
                            // A queued item is downloaded only when downloading is allowed, the
                            // item is downloadable and its cache file doesn't exist yet; this path
                            // leaves flag unchanged, so it alone causes no redraw.
                            if(flag2 && cachestate == CacheState.QUEUED)
                            {
                                if(audioitem1.isDownloadable() && !audioitem1.getCacheFile().exists())
                                    radio.cacheService.download(audioitem1.getId(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4))
                            {
                                // A row still marked playing or streaming that isn't the service's
                                // current item of this playlist is reset to stopped.
                                radio.cacheService.setItem(s1, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // The current item gets its state from the player even when it had no
                        // cache entry before; if the player is neither playing nor paused, nothing
                        // is written.
                        if(flag3 && flag4)
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.cacheService.setItem(s1, CacheState.STREAMING);
                                    flag = true;
                                } else
                                {
                                    radio.cacheService.setItem(s1, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.cacheService.setItem(s1, CacheState.PAUSED);
                                flag = true;
                            }
                    }
                }
            } else
            {
                // Without the audio service only the availability check runs, and playback states
                // are left as they are.
                int i = radio.playlist.size();
                flag = false;
                for(int j = 0; j < i && !isCancelled(); j++)
                {
                    AudioItem audioitem2 = radio.playlist.get(j);
                    if(audioitem2 != null)
                    {
                        String s = audioitem2.getId();
                        if(radio.cacheService.hasItem(s))
                        {
                            CacheItem cacheitem1 = radio.cacheService.getItem(s);
                            if(cacheitem1.available && (!flag1 || !radio.isTrackCached(s)))
                            {
                                radio.cacheService.setAvailable(s, false);
                                flag = true;
                            }
                        }
                    }
                }
            }
        } else
        {
            if(radio.playlist != null)
            {
                AudioCacheService audiocacheservice = radio.cacheService;
            }
            // With no playlist or no cache service there is nothing to reconcile, so the result is
            // false.
            flag = false;
        }
        return new Boolean(flag);
    }

    protected void onCancelled()
    {
    }

    protected void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // No redraw when the task was cancelled or nothing changed; the adapter may also be null
        // if the list has no adapter yet.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
