/*
 * Works through the playlist off the UI thread, checking each item that the cache service holds.
 * It marks downloads unavailable, starts queued downloads, and sets the current item's play state.
 * `onPostExecute` then redraws the list if anything changed. Without an audio service, only the
 * download check runs. Cancellation is checked before each item.
 */
package com.mivorio.dev315366.app300122;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the current playback state.
final class Radio41677CacheSyncTask extends AsyncTask
{
	/**
	 * Must be assigned before `execute()`, because both `doInBackground` and `onPostExecute`
	 * dereference it.
	 */
	Radio41677 radio;

	protected final Object doInBackground(Object params[])
	{
		boolean changed = false;

		if (radio.playlist != null && radio.cacheService != null) {
			boolean onWifiOnly = NetworkUtil.isOnline();
			boolean online = NetworkUtil.isOnline();

			if (radio.audioService != null) {
				boolean isSamePlaylist;

				isSamePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());

				// If the service is on another playlist, `current` is `AudioItem.empty()`. The
				// state checks below also require `isSamePlaylist`, so nothing is treated as
				// playing.
				AudioItem current = isSamePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

				int size = radio.playlist.size();

				for (int i = 0; i < size; i++) {
					if (isCancelled())
						break;

					AudioItem item = radio.playlist.getItem(i);

					if (item != null) {
						String itemId = item.getId();
						boolean localCurrent = item.isSameAs(current);

						if (radio.cacheService.hasItem(itemId)) {
							CacheItem cacheItem = radio.cacheService.getItem(itemId);

							// Downloading entries are marked unavailable when offline or when
							// their file is not in the cache.
							if (cacheItem.isDownloading() && (!onWifiOnly || !radio.isTrackCached(itemId))) {

								radio.cacheService.setAvailable(itemId, false);
								changed = true;
							}

							CacheState cacheState = cacheItem.getState();

							// A queued entry starts a download only while online, if the item is
							// cacheable and its file is not on disk yet. Starting a download does
							// not set `changed`.
							if (online && cacheState == CacheState.QUEUED) {

								if (item.isCacheable() && !item.getCacheFile().exists())
									radio.cacheService.download(
											item.getId(),
											false,
											false);
							} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isSamePlaylist || !localCurrent)) {

								// A PLAYING or STREAMING entry that is not the service's current
								// item on this playlist is reset to STOPPED, for example a track
								// left marked after the service moved on.
								radio.cacheService.setItem(itemId, CacheState.STOPPED);
								changed = true;
							}
						}

						// The current item gets STREAMING or PLAYING while playing and PAUSED
						// while paused, and stays unchanged in any other state. This step runs
						// even when the cache service holds no entry for the item.
						if (isSamePlaylist && localCurrent) {

							if (radio.audioService.isPlaying()) {

								if (radio.audioService.isStreaming()) {

									radio.cacheService.setItem(itemId, CacheState.STREAMING);
									changed = true;
								} else {
									radio.cacheService.setItem(itemId, CacheState.PLAYING);
									changed = true;
								}
							} else if (radio.audioService.isPaused()) {

								radio.cacheService.setItem(itemId, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without an audio service, only unavailable downloads are marked, and no play
				// state is touched.
				int size = radio.playlist.size();

				for (int i = 0; i < size; i++) {
					if (isCancelled())
						break;

					AudioItem item = radio.playlist.getItem(i);

					if (item != null) {
						String itemId = item.getId();

						if (radio.cacheService.hasItem(itemId)) {
							CacheItem cacheItem = radio.cacheService.getItem(itemId);

							if (cacheItem.isDownloading() && (!onWifiOnly || !radio.isTrackCached(itemId))) {

								radio.cacheService.setAvailable(itemId, false);
								changed = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(changed);
	}

	/**
	 * `AsyncTask` calls this instead of `onPostExecute` after `cancel()`, so a cancelled run never
	 * redraws the list.
	 */
	protected final void onCancelled()
	{
	}

	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean) result;

		if (!isCancelled() && changed.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();

			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
