/*
 * Applies playlist manager results to the Radio41677 activity. A loaded or expanded playlist
 * replaces the activity's playlist with repeat forced OFF and the stored playlist mode. It is then
 * synced with the audio service and shown in the list. A failed load triggers an expansion, and
 * expansion errors hide the refresh spinner.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41677$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio41677 activity;

    public Radio41677$PlaylistManagerReceiver(Radio41677 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean updateService;
        String action = intent.getAction();
        if("com.mivorio.dev315366.app300122.Radio41677.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist is replaced: the service gets the new playlist only if
            // it had none or was playing the old one.
            updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Repeat is always reset to OFF here, whatever REPEAT_MODE was saved.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio41677_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // syncPlaylistWithService copies the service's current index and state into the
                // new playlist before the list is redrawn.
                activity.syncPlaylistWithService(activity.playlist);
                activity.updateList(activity.getListView());
                // A loaded playlist is written straight back through the manager's SAVE action.
                activity.savePlaylist();
                if(updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.absolveUserInteraction();
                }
                activity.updateNowPlaying();
                if(activity.audioService != null && activity.isServicePlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlinking();
                }
            }
        }
        else if("com.mivorio.dev315366.app300122.Radio41677.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so one is built by expanding the track resources.
            activity.expandPlaylist();
        }
        else if("com.mivorio.dev315366.app300122.Radio41677.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same flow as a load, but nothing is saved here, because expandPlaylist already asked
            // the manager to save after expanding.
            updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio41677_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncPlaylistWithService(activity.playlist);
                activity.updateList(activity.getListView());
                if(updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.absolveUserInteraction();
                }
            }
            // The spinner shown by expandPlaylist is hidden even if the manager published no
            // playlist.
            activity.hideRefreshProgress();
        }
        else if(!"com.mivorio.dev315366.app300122.Radio41677.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev315366.app300122.Radio41677.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
            if(status != null) {
                // valueOf throws if the STATUS extra is not a PlaylistStatus name; only
                // ERROR_EXPANDING changes the UI.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch(playlistStatus) {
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
