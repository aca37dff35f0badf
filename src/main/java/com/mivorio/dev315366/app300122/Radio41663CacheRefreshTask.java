package com.mivorio.dev315366.app300122;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the radio's playlist that reconciles cache entries with network state and
 * the playback service. It returns whether any entry changed, so the UI thread can refresh the
 * list. With no playback service it only marks stale downloads unavailable. With one, it also
 * resets leftover Playing or Streaming states and starts missing queued downloads. It also copies
 * the current item's playback state into the cache.
 */
final class Radio41663CacheRefreshTask extends AsyncTask {
	/**
	 * Must be set before the task runs; it is dereferenced unchecked.
	 */
	Radio41663 radio;

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;

		// Without both a playlist and a cache service there is nothing to reconcile, and the
		// result is false.
		if (radio.playlist == null || radio.audioCacheService == null) {
			return changed;
		}

		boolean online = NetworkUtil.isOnline();
		boolean wifi = NetworkUtil.canDownload();

		if (radio.audioService == null) {
			// No service; just validate cache entries.
			int count = radio.playlist.size();
			for (int i = 0; i < count; ++i) {
				if (isCancelled())
					break;
				
				AudioItem item = radio.playlist.get(i);
				if (item == null)
					continue;
				
				String id = item.getId();
				if (radio.audioCacheService.hasItem(id)) {
					boolean stale = radio.audioCacheService.getItem(id).isDownloading();
					// A downloading entry is treated as stale when offline or when the item is not
					// cached; either case marks it unavailable.
					if (stale && (!online || !radio.isCached(id))) {
						radio.audioCacheService.setAvailable(id, false);
						changed = true;
					}
				}
			}
			return changed;
		}

		Playlist servicePlaylist = radio.audioService.getPlaylist();
		// For a different playlist, each item is compared with the empty item instead of the
		// service's current item.
		boolean samePlaylist = radio.playlist.isSamePlaylist(servicePlaylist);
		AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

		int count = radio.playlist.size();
		for (int i = 0; i < count; ++i) {
			if (isCancelled())
				break;

			AudioItem item = radio.playlist.get(i);
			if (item == null)
				continue;

			String id = item.getId();
			boolean isCurrent = item.isSameAs(currentItem);

			if (radio.audioCacheService.hasItem(id)) {
				CacheItem ci = radio.audioCacheService.getItem(id);
				if (ci.isDownloading() && !(online && radio.isCached(id))) {
					radio.audioCacheService.setAvailable(id, false);
					changed = true;
				}
				CacheState state = ci.getState();
				// Only a QUEUED entry on a download-capable network goes to the download branch,
				// and only when the item is cacheable and its file is missing; otherwise a Playing
				// or Streaming state on anything but the current item is reset to STOPPED.
				if (!wifi || state != CacheState.QUEUED) {
					// If the state is Playing or Streaming but this isn't the current playlist or item, reset it in the cache.
					if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
						radio.audioCacheService.setItem(id, CacheState.STOPPED);
						changed = true;
					}
				}
				else if (item.isCacheable() && !item.getCacheFile().exists()) {
					radio.audioCacheService.download(item.getId(), false, false);
				}
			}

			// Synchronize status from currently playing item if this is the same playlist.
			if (samePlaylist && isCurrent) {
				// Streaming wins over playing from file; a paused service marks PAUSED; any other
				// state leaves the entry as set above.
				if (radio.audioService.isPlaying()) {
					if (radio.audioService.isStreaming()) {
						radio.audioCacheService.setItem(id, CacheState.STREAMING);
						changed = true;
					}
					else {
						radio.audioCacheService.setItem(id, CacheState.PLAYING);
						changed = true;
					}
				}
				else if (radio.audioService.isPaused()) {
					radio.audioCacheService.setItem(id, CacheState.PAUSED);
					changed = true;
				}
			}
		}

		return changed;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// A cancelled task or an unchanged cache skips the list refresh.
		if (isCancelled() == false && changed) {
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
