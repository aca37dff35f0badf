/*
 * Wires the radio screen to the bound audio service. On connect it stores the service on the
 * shared Radio41666, sets serviceBound, refreshes the playback UI and reconciles the two
 * playlists. On disconnect only serviceBound is cleared, and the stored service reference is kept.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

	final Radio41666 radio;
	
	AudioServiceConnection(Radio41666 radio) {
		
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {

		ServiceBinder<AudioService> binder = (ServiceBinder<AudioService>)service;
		this.radio.audioService = binder.getService();

		this.radio.serviceBound = true;
		
		this.radio.refreshPlaybackUi();
		
		// The clock starts blinking only when the service is paused on this playlist.
		if (this.radio.audioService != null &&
			this.radio.isPlayingThisPlaylist()) {
		
			if (this.radio.audioService.getState() == PlaybackState.Paused) {
				
				this.radio.timeUpdater.startBlinking();
			}
		}
		
		if (this.radio.playlist != null &&
			this.radio.audioService != null) {
	
			Playlist p = this.radio.audioService.getPlaylist();
			// A service with no playlist or an empty one takes the screen's playlist. If the
			// service holds the same items, the screen adopts the service's instance instead, so
			// the screen, the adapter and the service share one object. A different playlist is
			// left alone.
			if (p == null ||
				p.size() == 0) {

				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.absolveUserInteraction();
				this.radio.audioService.doubtUserInteraction(false);
			
			} else if (this.radio.playlist.hasSameItems(p)) {
				
				this.radio.playlist = p;
				
				this.radio.audioService.absolveUserInteraction();
				this.radio.audioService.doubtUserInteraction(false);
				
				PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
				if (adapter != null) {
					
					adapter.setPlaylist(p);
				}
			}
			
			// The pending initial sync runs only when both a screen playlist and the service
			// exist, so it waits for this callback.
			if (this.radio.pendingInitialSync) {
				
				this.radio.cancelCurrentCacheSyncTask();
				this.radio.startCacheSyncTask();
			}
		}
		
	}	

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		
		this.radio.serviceBound = false;
	}
}
