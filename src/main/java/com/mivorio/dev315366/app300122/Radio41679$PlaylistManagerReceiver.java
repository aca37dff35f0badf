/*
 * Applies playlist manager results to the owning activity. After a load or an expansion, the
 * manager's static current playlist becomes the activity's playlist with repeat off and the saved
 * playlist mode. It is then synchronised with the service and shown in the list. The service is
 * given the new playlist only when it had none or already played this one. A failed load starts an
 * expansion, finishing or failing an expansion hides the refresh spinner, and a saved notice
 * changes nothing.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41679$PlaylistManagerReceiver
	extends BroadcastReceiver
{
	final Radio41679 activity;
	
	public Radio41679$PlaylistManagerReceiver(
			final Radio41679 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(
			final Context	context,
			final Intent	intent)
	{
		// Cleared when no service exists or the service holds a different playlist, so a foreign
		// playlist keeps playing untouched.
		boolean audioServiceNeedsUpdate = true;
		
        String action = intent.getAction();
        
        if ("com.mivorio.dev315366.app300122.Radio41679.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    	{
			// This runs before activity.playlist is replaced, so the service's playlist is
			// compared with the list shown until now.
			if ((this.activity.audioService == null) ||
				((this.activity.audioService.getPlaylist() != null) &&
				 !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))
				audioServiceNeedsUpdate = false;
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = this.activity.getPlaylistMode();
			Playlist newPlaylist = Radio41679_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// Synchronising before the list update puts the service's current index and state
				// into the playlist that the rows will draw.
				this.activity.syncWithServicePlaylist(this.activity.playlist);
				this.activity.updateListView(this.activity.getListView());

				// Saving publishes this playlist as the manager's current one and asks the manager
				// to write the JSON file.
				this.activity.savePlaylist();

				if ((this.activity.audioService != null) &&
					audioServiceNeedsUpdate)
				{
					this.activity.audioService.setPlaylist(this.activity.playlist);
				    this.activity.audioService.absolveUserInteraction();
				}
				this.activity.updateNowPlaying();
				// A paused track of this playlist resumes the blinking time display after the
				// reload.
				if ((this.activity.audioService != null)
				&&  this.activity.isPlayingThisPlaylist()
				&&  (this.activity.audioService.getState() == PlaybackState.Paused))
				{
					activity.startTimeBlinking();
				}
			}
    	}
        else if ("com.mivorio.dev315366.app300122.Radio41679.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
        	// With no stored playlist to load, an expansion from the resource arrays is requested
        	// instead.
        	this.activity.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app300122.Radio41679.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    	{
			if ((this.activity.audioService == null) ||
				((this.activity.audioService.getPlaylist() != null) &&
				 !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))
				audioServiceNeedsUpdate = false;
  			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = this.activity.getPlaylistMode();
			Playlist newPlaylist = Radio41679_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// No need to save, the JSON file is already in place.

				this.activity.syncWithServicePlaylist(this.activity.playlist);
				this.activity.updateListView(this.activity.getListView());
				if ((this.activity.audioService != null) &&
					audioServiceNeedsUpdate)
				{
					this.activity.audioService.setPlaylist(this.activity.playlist);
				    this.activity.audioService.absolveUserInteraction();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
    	}
        else if (!"com.mivorio.dev315366.app300122.Radio41679.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        	 &&  "com.mivorio.dev315366.app300122.Radio41679.PlaylistManager.broadcast.ERROR".equals(action))
        {
        	// SAVED is excluded first, so only ERROR reaches here. The status extra must be an
        	// exact PlaylistStatus name, and only ERROR_EXPANDING hides the spinner.
        	String statusString = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
        	if (statusString != null)
        	{
            	PlaylistStatus status = PlaylistStatus.valueOf(statusString);
        		switch (status)
        		{
        			case ERROR_EXPANDING:
        				activity.hideRefreshProgress();
        				break;
        			default:
        				break;
        		}
        	}
        }
	}
}
