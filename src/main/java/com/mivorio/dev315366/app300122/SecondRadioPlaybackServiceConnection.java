package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio41665 to AudioService and aligns the local playlist with the service's playlist.
 */
final class SecondRadioPlaybackServiceConnection implements ServiceConnection {
	final Radio41665 radio;
	
	SecondRadioPlaybackServiceConnection(Radio41665 r)
	{
		radio = r;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
		ServiceBinder binder = (ServiceBinder) serviceBinder;
		radio.audioService = (AudioService) binder.getService();
		radio.serviceBound = true;
		Radio41665.getTag();
		radio.updatePlaybackUi();
		if (radio.audioService != null) {
			// Paused playback posts no progress updates, so the bar is refreshed once here.
			if (radio.isPlayingThisPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused)
				radio.updateProgressBar();
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist p = radio.audioService.getPlaylist();
			if (p != null && p.getCount() != 0) {
				// An equivalent service playlist replaces the local one and is shared with the
				// adapter. A different non-empty one is left untouched.
				if (radio.playlist.isEquivalent(p)) {
					radio.playlist = p;
					radio.audioService.refreshPlaylist();
					radio.audioService.setPlaylistId(Radio41665.getCurrentPlaylistId());
					Radio41665.getCurrentPlaylistId();
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(p);
				}
			}
			else {
				// An absent or empty service playlist takes the local playlist.
				radio.audioService.setPlaylist (radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setPlaylistId(Radio41665.getCurrentPlaylistId());
			}
			Radio41665.getCurrentPlaylistId();
			if (radio.needsListRefresh) {
				radio.checkForListChanges();
				radio.updateStatus();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// Only the flag is cleared; audioService keeps its last reference.
		radio.serviceBound = false;
	}
}
