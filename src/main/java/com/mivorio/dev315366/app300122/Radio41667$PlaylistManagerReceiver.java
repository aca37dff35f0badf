/*
 * Reacts to the playlist manager service's broadcasts by adopting the playlist it has loaded or
 * expanded, then re-syncing the activity, the list and the audio service with it. The loaded and
 * expanded branches both take the new playlist from
 * Radio41667_PlaylistManager.getCurrentPlaylist(), reset repeat to OFF and keep the current
 * shuffle mode. They hand that playlist to the service when the service was playing the old one or
 * had no playlist. A not-loaded result starts an expansion, and either a finished expansion or an
 * expansion error clears the refresh spinner.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for intents from the PlaylistManager service and updates the UI accordingly.
 */
public class Radio41667$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio41667 radio;

    public Radio41667$PlaylistManagerReceiver(Radio41667 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// isPlaying must be computed before radio.playlist is replaced, because it compares
        	// the service's playlist with the old one; a service holding no playlist also counts
        	// as playing it.
        	boolean isPlaying = radio.audioService != null &&
        			(radio.audioService.getPlaylist() == null ||
        			radio.audioService.getPlaylist().isSamePlaylist(
        			radio.playlist));
        	
        	// Move settings from old playlist into new one.
    		RepeatMode repeatMode = RepeatMode.OFF;
    		
    		// Shuffle mode is read from preferences first, so the user's choice survives the
    		// reload.
    		PlaylistMode playlistMode = radio.currentPlaylistMode();
    		
    		Playlist newPlaylist = Radio41667_PlaylistManager.getCurrentPlaylist();
    		// A null playlist from the manager leaves the old playlist and the UI as they are.
    		if (newPlaylist != null) {
            	radio.playlist = newPlaylist;
            	radio.playlist.setRepeatMode(repeatMode);
            	radio.playlist.setPlaylistMode(playlistMode);
            	radio.syncWithService(radio.playlist);
        	
	        	radio.refreshList(radio.getListView());
	        	
	        	// Only the loaded branch saves here; the expand request already asks the manager
	        	// to save after expanding.
	        	radio.savePlaylist();
	        	
	        	if (isPlaying) {
		        	radio.audioService.setPlaylist(radio.playlist);
		        	radio.audioService.absolveUserInteraction();
	        	}
				
				radio.updatePlaybackUi();
				
				// updatePlaybackUi never starts the blinking, so a paused service needs it started
				// here.
				if (radio.audioService != null && radio.isPlayingPlaylist() &&
						radio.audioService.getState() == PlaybackState.Paused) {
					radio.startTimeBlinking();
				}
    		}
        } else if ("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlaying = radio.audioService != null &&
        			(radio.audioService.getPlaylist() == null ||
        			radio.audioService.getPlaylist().isSamePlaylist(
        			radio.playlist));
            
            // Move settings from old playlist into new one.
    		RepeatMode repeatMode = RepeatMode.OFF;
    		
    		PlaylistMode playlistMode = radio.currentPlaylistMode();
    		
    		Playlist newPlaylist = Radio41667_PlaylistManager.getCurrentPlaylist();
    		if (newPlaylist != null) {
            	radio.playlist = newPlaylist;
            	radio.playlist.setRepeatMode(repeatMode);
            	radio.playlist.setPlaylistMode(playlistMode);
            	radio.syncWithService(radio.playlist);
        	
	        	radio.refreshList(radio.getListView());
	        	
	        	if (isPlaying) {
		        	radio.audioService.setPlaylist(radio.playlist);
		        	radio.audioService.absolveUserInteraction();
	        	}
    		}
			// The spinner is hidden even when the manager returned no playlist.
			radio.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String statusString = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
	        if (statusString != null) {
        		// valueOf throws for a status name that is not a PlaylistStatus constant.
        		PlaylistStatus status = PlaylistStatus.valueOf(statusString);
	        	
	        	switch (status) {
	        	// Only an expansion error changes the UI; every other status is ignored.
	        	case ERROR_EXPANDING:
	        		radio.hideRefreshProgress();
	        		break;
	        		
	        	default:
	        		break;
	        	}
	        }
        }
    }
}
