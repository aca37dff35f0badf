package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Handles binding to the playback service */
final class PlayerServiceConnection implements ServiceConnection {
	final Radio41663 radio;

	PlayerServiceConnection(Radio41663 radio)
	{
		this.radio = radio;
	}

	/**
	 * The binder must be a ServiceBinder; any other binder throws ClassCastException.
	 */
	public final void onServiceConnected(ComponentName name, IBinder bind) {
		radio.audioService = (AudioService) ((ServiceBinder) bind).getService();
		radio.serviceConnected = true;

		// Update controls from service state.
		radio.stopBlinking();

		// Update the UI.
		radio.updateNowPlaying();

		// Progress updates start here only when this playlist is on the service and paused.
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
			radio.startBlinking();
		}

		// Determine which playlist to use.
		if (radio.playlist == null || radio.audioService == null) {
			// Nothing to do.
			return;
		}

		Playlist servicePlaylist = radio.audioService.getPlaylist();
		// A missing or empty service playlist is seeded from this screen's. Otherwise the service
		// playlist is adopted only if hasSameItems allows, and the adapter then gets it too.
		if (servicePlaylist == null || servicePlaylist.size() == 0) {
			// Service has no playlist; set it on the service and reload it.
			radio.audioService.setPlaylist(radio.playlist);
			radio.audioService.absolveUserInteraction();
			radio.audioService.doubtUserInteraction(false);
		}
		else if (radio.playlist.hasSameItems(servicePlaylist)) {
			// Use the service playlist instead and reload it.
			radio.playlist = servicePlaylist;
			radio.audioService.absolveUserInteraction();
			radio.audioService.doubtUserInteraction(false);

			// Replace the adapter's playlist.
			PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(radio.playlist);
			}
		}

		// The cache states are refreshed after the playlist is settled, only when a sync is
		// pending: a running refresh is cancelled first.
		if (radio.listNeedsUpdate) {
			radio.cancelCacheRefreshTask();
			radio.startCacheRefreshTask();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		radio.serviceConnected = false;
	}
}
