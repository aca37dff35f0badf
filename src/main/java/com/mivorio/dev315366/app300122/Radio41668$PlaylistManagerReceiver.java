/*
 * Applies playlist manager broadcasts to the radio activity. A loaded or expanded result is read
 * from the manager's static current playlist and given the saved playlist mode and repeat OFF. It
 * is then synchronised with the audio service and shown in the list. A failed load starts an
 * expansion, and the end of an expansion or an expansion error hides the refresh progress.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41668$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio41668 activity;
	
	public Radio41668$PlaylistManagerReceiver(Radio41668 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before activity.playlist is replaced. It is true when the service has no
			// playlist or is playing the old one, and only then is the new playlist handed to the
			// service.
			boolean isFromPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			// The manager leaves its result in a static slot. A null result leaves the activity's
			// playlist and list as they were.
			Playlist playlist = Radio41668_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {					
									
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshList(activity.getListView());
				// Only a loaded playlist is saved back here; expandPlaylist already asks the
				// manager to save after expanding.
				activity.savePlaylist();				
				
				if (isFromPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.absolveUserInteraction();
				}
				
				activity.updateNowPlaying();
				
				// Blink the position while the service is paused
				if (activity.audioService != null && activity.isPlayingFromPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.seekUpdater != null) {
							activity.seekUpdater.startBlinking();
						}
					}
				}							
			}			

		} else if ("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist; expand it...
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same handover check as in the loaded branch, taken before the playlist field
			// changes.
			boolean isFromPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist playlist = Radio41668_PlaylistManager.getCurrentPlaylist();
			// Whether or not a result arrived, the refresh progress is hidden once this block
			// finishes.
			if (playlist != null) {					
									
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshList(activity.getListView());
				
				if (isFromPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.absolveUserInteraction();
				}
			}			
			
			// Expanding is now completed
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status;
				try {
					// An unknown status name ends handling. Only ERROR_EXPANDING has an effect: it
					// hides the progress that expandPlaylist showed.
					status = PlaylistStatus.valueOf(statusName);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (status) {			
					case ERROR_EXPANDING: {
						activity.hideRefreshProgress();
						break;
					}
					default:
						break;
				}
			}
		}
	}
}
