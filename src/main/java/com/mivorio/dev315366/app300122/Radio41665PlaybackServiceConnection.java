/*
 * Receives the bound playback service for a Radio41665 activity, refreshes progress and starts the
 * clock blinking if this playlist is paused. It then reconciles playlists. A missing or empty
 * service playlist is given the activity's playlist. A service playlist with the same items
 * replaces the activity's playlist and the adapter's. In both of these cases the service's
 * user-interaction flags are reset. When needsListRefresh is set, the cache sync task is
 * restarted.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41665PlaybackServiceConnection implements ServiceConnection {
	final Radio41665 radio;
	
	Radio41665PlaybackServiceConnection(Radio41665 r)
	{
		radio = r;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
		ServiceBinder binder = (ServiceBinder) serviceBinder;
		radio.audioService = (AudioService) binder.getService();
		radio.serviceBound = true;
		radio.updateProgress();
		if (radio.audioService != null) {
			// Paused playback posts no progress updates, so the clock blinks instead.
			if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
				radio.progressTicker.startBlinking();
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist p = radio.audioService.getPlaylist();
			if (p != null && p.size() != 0) {
				if (radio.playlist.hasSameItems(p)) {
					// The activity adopts the service's object, so both afterwards share one
					// playlist instance.
					radio.playlist = p;
					radio.audioService.absolveUserInteraction();
					radio.audioService.doubtUserInteraction(false);
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(p);
				}
			}
			else {
				radio.audioService.setPlaylist (radio.playlist);
				radio.audioService.absolveUserInteraction();
				radio.audioService.doubtUserInteraction(false);
			}
			if (radio.needsListRefresh) {
				// The running sync task is cancelled before a new one starts.
				radio.cancelCacheSyncTask();
				radio.startCacheSyncTask();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// Only the bound flag is cleared; audioService keeps its reference.
		radio.serviceBound = false;
	}
}
