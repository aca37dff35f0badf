/*
 * Reacts to the playlist manager service's broadcasts for the radio activity. A loaded or expanded
 * playlist is fetched from the manager's static current-playlist slot, given repeat mode OFF and
 * the saved playlist mode, handed to the audio service and shown in the list; a playlist that
 * could not be loaded triggers an expansion instead. The spinner started by expandPlaylist is
 * hidden when expansion finishes or fails with ERROR_EXPANDING.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41666$PlaylistManagerReceiver extends BroadcastReceiver
{

    final Radio41666 activity;

    public Radio41666$PlaylistManagerReceiver(Radio41666 radio)
    {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean updateService = true;
        String action = intent.getAction();
        if("com.mivorio.dev315366.app300122.Radio41666.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Decided before activity.playlist is replaced, so it compares against the previous
            // playlist. It is false when no service is bound or the service holds a different
            // playlist, which also keeps the audioService calls below from running on null.
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                updateService = false;
            // A loaded playlist starts with repeat off, whatever repeat mode it had before.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio41666_PlaylistManager.getCurrentPlaylist();
            if(loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist may carry the service's current track index over to the new
                // playlist before it is shown.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // The loaded playlist is written back through the manager after it has been shown.
                activity.savePlaylist();
                if(updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.absolveUserInteraction();
                }
                activity.refreshPlaybackUi();
                // A paused track on this playlist gets its blinking time text back after the
                // reload.
                if(activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
                    activity.startTimeBlinking();
            }
        } else
        if("com.mivorio.dev315366.app300122.Radio41666.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No stored playlist could be used, so one is rebuilt from the resource arrays.
            activity.expandPlaylist();
        } else
        if("com.mivorio.dev315366.app300122.Radio41666.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                updateService = false;
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expandedPlaylist = Radio41666_PlaylistManager.getCurrentPlaylist();
            if(expandedPlaylist != null)
            {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if(updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.absolveUserInteraction();
                }
            }
            // Runs even when no playlist came back, so the spinner does not stay up after
            // expansion ends.
            activity.hideProgressIndicator();
        } else
        if(!"com.mivorio.dev315366.app300122.Radio41666.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev315366.app300122.Radio41666.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // PLAYLIST_SAVED is filtered out above; for ERROR the status must name a
            // PlaylistStatus constant or valueOf throws.
            String statusName = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
            if(statusName != null)
            {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch(status)
                {
                // Only an expansion failure clears the spinner; other error statuses change
                // nothing here.
                case ERROR_EXPANDING:
                    activity.hideProgressIndicator();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
