/*
 * Runs off the UI thread to bring each playlist item's cache state in line with network conditions
 * and the playback service, then refreshes the list on the UI thread if any state changed.
 * doInBackground walks the playlist and cancels downloads that may not continue, starts queued
 * downloads when allowed, and marks the current track as streaming, playing or paused while
 * stopping stale play states. Its Boolean result is read by onPostExecute, and a cancelled task
 * stops early and skips the refresh. The radio field is read without a null check, so it has to be
 * set before the task runs.
 */
package com.mivorio.dev315366.app300122;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
	Radio41664 radio;
	
	@Override
	protected final Object doInBackground (Object aobj[])
	{
		boolean changed;
		// Without a playlist or a cache service there is nothing to reconcile, so the result is
		// false and the adapter is not refreshed.
		if (radio.playlist == null || radio.audioCacheService == null)
		{
        	changed = false;
        	if (radio.playlist != null && radio.audioCacheService == null);
			return new Boolean(changed);
        }
        // Both network checks are taken once up front, so every item in one pass is judged against
        // the same conditions.
        boolean wifiAutoCache = NetworkUtil.isOnline();
        boolean wifiCacheAllItems = NetworkUtil.canDownload();
        // With no bound playback service only running downloads are checked, and no play state is
        // written.
        if (radio.audioService == null)
        {
        	changed = false;
            for (int i = 0, count = radio.playlist.size(); i < count; i++)
            {
            	if (isCancelled())
            		break;
            	AudioItem item = radio.playlist.getItem(i);
            	if (item != null)
            	{
            		String key = item.getKey();
            		if (radio.audioCacheService.hasItem(key))
            		{
            		    CacheItem cacheItem = radio.audioCacheService.getItem(key);
            		    if (cacheItem.isDownloading())
            		    {
            		    	// A download in progress is kept only when isOnline holds and the
            		    	// radio reports the key as cached; otherwise it is marked CANCELLED.
            		    	boolean cache = wifiAutoCache && (radio.isCached(key));
            		    	if (!cache)
            		    	{
            		    		radio.audioCacheService.setItem(key, CacheState.CANCELLED);
            		    		changed = true;
            		    	}
            		    }
            		}
            	}
            }
        }
        else {
            // The current item is taken from the service only when the service is playing this
            // same playlist; otherwise items are compared against AudioItem.empty().
            boolean playingList = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            AudioItem currentItem = playingList ? radio.audioService.getCurrentItem() : AudioItem.empty();
            changed = false;
            for (int i = 0, count = radio.playlist.size(); i < count; i++)
            {
            	if (isCancelled())
            		break;
            	AudioItem item = radio.playlist.getItem(i);
            	if (item != null)
            	{
            		String key = item.getKey();
            		boolean itemIsCurrentTrack = item.isSameAs(currentItem);
	            	if (radio.audioCacheService.hasItem(key))
	            	{
	            	    CacheItem cacheItem = radio.audioCacheService.getItem(key);
	            	    if (cacheItem.isDownloading())
	            	    {
	            	    	boolean cache = wifiAutoCache && (radio.isCached(key));
	            	    	if (!cache)
	            	    	{
	            	    		radio.audioCacheService.setItem(key, CacheState.CANCELLED);
	            	    		changed = true;
	            	    	}
	            	    }
	            	    CacheState state = cacheItem.getState();
	            	    // A QUEUED item is downloaded only when canDownload holds, the item is
	            	    // cacheable and its file does not exist yet, while a PLAYING or STREAMING
	            	    // entry that is not the current track of this playlist becomes STOPPED.
	            	    if (wifiCacheAllItems && state == CacheState.QUEUED)
	            	    {
	            	    	if (item.isCacheable() && !item.getCacheFile().exists())
	            	    		radio.audioCacheService.download(item.getKey(), false, false);
	            	    }
	            	    else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playingList || !itemIsCurrentTrack))
	            	    {
	            	    	radio.audioCacheService.setItem(key, CacheState.STOPPED);
	            	    	changed = true;
	            	    }
	            	}
	            	// This runs even when the key has no cache entry: the current track is set to
	            	// STREAMING or PLAYING while the service plays and to PAUSED when it is
	            	// paused, and each of these sets changed, so every pass refreshes the list.
	            	if (playingList && itemIsCurrentTrack)
	            	{
	            		if (radio.audioService.isPlaying())
	            		{
	            			if (radio.audioService.isStreaming())
	            			{
	            				radio.audioCacheService.setItem(key, CacheState.STREAMING);
	            				changed = true;
	            			}
	            			else
	            			{
	            				radio.audioCacheService.setItem(key, CacheState.PLAYING);
	            				changed = true;
	            			}
	            		}
	            		else if (radio.audioService.isPaused())
	            		{
	            			radio.audioCacheService.setItem(key, CacheState.PAUSED);
	            			changed = true;
	            		}
	            	}
            	}
            }
        }
        return new Boolean(changed);
    }
	
	@Override
	protected final void onCancelled ()
	{
		
	}
	
	@Override
	protected final void onPostExecute (Object aobj)
	{
		Boolean result = (Boolean)aobj;
        boolean cancelled = isCancelled();
        // The change is shown only if the task was not cancelled in the meantime and reported a
        // change.
        if (!cancelled && ((Boolean)result).booleanValue())
        {
        	BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
        	if (adapter != null)
        		adapter.notifyDataSetChanged();
        }
    }
}
