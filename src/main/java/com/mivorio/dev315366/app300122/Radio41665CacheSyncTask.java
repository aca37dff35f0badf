/*
 * Runs off the main thread to bring each playlist track's entry in the audio cache service in line
 * with the network and the playback service. Downloads that cannot continue are marked cancelled.
 * Queued cacheable tracks with no cache file are downloaded when downloading is allowed. Playing
 * or streaming marks left on other tracks are reset to stopped. The service's current track of the
 * same playlist is marked streaming, playing or paused. The task returns whether any state was
 * written, and only a true result makes onPostExecute redraw the list.
 */
package com.mivorio.dev315366.app300122;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio41665CacheSyncTask extends AsyncTask<Object, Object, Object> {
	
	/**
	 * Must be set before execute: it is dereferenced on the background thread and again in
	 * onPostExecute.
	 */
	Radio41665 radio;

	@Override
	protected final Object doInBackground(Object... arg0) {

		boolean changed = false; 
		
		// Without a playlist or a cache service nothing is checked and the result is false.
		if (this.radio.playlist != null &&
			this.radio.audioCacheService != null) {

			// Sampled once per run, so every track is judged against the same network state.
			boolean enableDownloading = NetworkUtil.isOnline();
			boolean enableStreamingCache = NetworkUtil.canDownload();
			
			if (this.radio.audioService != null) {
			
				// When the service holds another playlist, AudioItem.empty() stands in as its
				// current item, so no track here counts as current.
				boolean playlistsMatch = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
				AudioItem serviceItem = playlistsMatch ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
				
				int count = this.radio.playlist.size();

				// Cancellation is checked before each track, so a cancelled run stops partway and
				// keeps the states it has already written.
				for (int i = 0; i < count && !this.isCancelled(); i++) {
					
					AudioItem item = this.radio.playlist.get(i);
					if (item != null) {
						
						String path = item.getKey();
						boolean currentItem = item.isSameAs(serviceItem);
						
						if (this.radio.audioCacheService.hasItem(path)) {
							
							CacheItem cacheItem = this.radio.audioCacheService.getItem(path);

							if (cacheItem.isDownloading()) {
						
								if (!enableDownloading ||
									!this.radio.isFileCached(path)) {
								
									this.radio.audioCacheService.setItem(path, CacheState.CANCELLED);
									changed = true;
								}
							}
							
							CacheState cacheState = cacheItem.getState();
							
							// Queued entries only start a download. They never set changed, so
							// they alone do not trigger a redraw.
							if (enableStreamingCache &&
								cacheState == CacheState.QUEUED) {
								
								if (item.isCacheable() &&
									!item.getCacheFile().exists()) {
									
									this.radio.audioCacheService.download(item.getKey(), false, false);
								}
								
							} else if (cacheState == CacheState.PLAYING ||
									   cacheState == CacheState.STREAMING) {
								
								// A track still marked playing or streaming is stopped unless it
								// is the service's current item of this same playlist.
								if (!playlistsMatch ||
									!currentItem) {
			
									this.radio.audioCacheService.setItem(path, CacheState.STOPPED);
	
									changed = true;
								}
							}
						}
						
						// This check runs even for tracks with no cache entry, so the current
						// track gets a state written either way.
						if (playlistsMatch &&
							currentItem) {
		
							if (this.radio.audioService.isPlaying()) {
								
								if (this.radio.audioService.isStreaming()) {
							
									this.radio.audioCacheService.setItem(path, CacheState.STREAMING);
									changed = true;
									
								} else {

									this.radio.audioCacheService.setItem(path, CacheState.PLAYING);
									changed = true;
								}
								
							} else if (this.radio.audioService.isPaused()) {
								
								this.radio.audioCacheService.setItem(path, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
				
			} else {

				// With no playback service, only stalled downloads are cancelled and play states
				// stay as they are.
				int count = this.radio.playlist.size();
				
				for (int i = 0; i < count && !this.isCancelled(); i++) {
					
					AudioItem item = this.radio.playlist.get(i);
					if (item != null) {
					
						String path = item.getKey();

						if (this.radio.audioCacheService.hasItem(path)) {
							
							CacheItem cacheItem = this.radio.audioCacheService.getItem(path);

							if (cacheItem.isDownloading()) {

								if (!enableDownloading ||
									!this.radio.isFileCached(path)) {
								
									this.radio.audioCacheService.setItem(path, CacheState.CANCELLED);
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		
		return new Boolean(changed);
	}
	
	@Override
	protected final void onCancelled() {

	}

	@Override
	protected final void onPostExecute(Object result) {
		
		Boolean value = (Boolean)result;		
		// A task that was cancelled after its work finished skips the redraw.
		if (!this.isCancelled()) {

			if (value.booleanValue()) {
				
				BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
				if (adapter != null) {
					
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
