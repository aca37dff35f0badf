/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is taken
 * from the manager's static current playlist, given repeat OFF and the activity's shuffle mode,
 * synced with the audio service, shown in the list and, when the service held no playlist or this
 * same one, handed to the service. A failed load triggers an expansion, and a finished or failed
 * expansion hides the refresh spinner.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for messages sent by the playlist manager service
 */
public class Radio41671$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio41671 activity;

	public Radio41671$PlaylistManagerReceiver(Radio41671 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.mivorio.dev315366.app300122.Radio41671.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// The audio service only gets the new playlist if it has none or is playing this one
			boolean replacingPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            
            // Repeat is reset to OFF on every load, while the shuffle setting comes from
            // getPlaylistMode, which prefers the saved preference.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            
        	// The manager hands its result over through a static current playlist; when that is
        	// null nothing in the activity changes.
        	Playlist newPlaylist = Radio41671_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
				// replacingPlaylist was computed from the previous activity.playlist, before this
				// assignment replaces it.
				activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // syncPlaylist runs before the list refresh and the save, so both see any current
                // index it sets from the service.
                activity.syncPlaylist(activity.playlist);
	        	activity.updateList(activity.getListView());
	        	activity.savePlaylist();
	        	
	        	if (replacingPlaylist) {
	        		activity.audioService.setPlaylist(activity.playlist);
	        		activity.audioService.absolveUserInteraction();
	        	}
	        	
	        	activity.updateNowPlaying();
	        	// A paused service keeps the elapsed time blinking after the reload.
	        	if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
	        		activity.startTimeBlink();
	        	}
            }
        } else if ("com.mivorio.dev315366.app300122.Radio41671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// When no saved playlist could be loaded, the activity asks the manager to build one
        	// by expanding.
        	activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app300122.Radio41671.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Handled like a load, except that the playlist is not saved here and the refresh
			// spinner is hidden even when the manager returned no playlist.
			boolean replacingPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            
        	Playlist newPlaylist = Radio41671_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
				activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncPlaylist(activity.playlist);
				activity.updateList(activity.getListView());
                
				if (replacingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.absolveUserInteraction();
				}
            }

            activity.hideRefreshing();
        } else if ("com.mivorio.dev315366.app300122.Radio41671.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	
        } else if ("com.mivorio.dev315366.app300122.Radio41671.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String statusString = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
        	if (statusString != null) {
                // Only ERROR_EXPANDING changes the UI, by stopping the refresh spinner; other
                // statuses are ignored. The status must name a PlaylistStatus constant or valueOf
                // throws.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                case ERROR_EXPANDING:
                	activity.hideRefreshing();
            		break;
            	default:
            		break;
                }
        	}
        }
	}
}
