/*
 * Applies the playlist manager's results to the activity. When a loaded or expanded playlist
 * arrives, it takes the manager's current playlist, sets repeat off and the saved order, syncs it
 * with the service and rebinds the list. If the service had no playlist or the same one, it also
 * makes the service use the new list. A playlist that could not be loaded starts an expand. The
 * expand path, and an ERROR_EXPANDING error, end by hiding the refresh spinner.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41680$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio41680 activity;

    public Radio41680$PlaylistManagerReceiver(Radio41680 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // needPlay is decided before activity.playlist is replaced; it is true when the service
        // should switch to the incoming list.
        boolean needPlay = false;
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is worked out before activity.playlist is replaced, so it compares with the old
            // list. The first clause handles a null service playlist, so isSamePlaylist is never called
            // on null.
            if ((activity.audioService != null && activity.audioService.getPlaylist() == null)
                    || (activity.audioService != null && activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                needPlay = true;
            }
            // Repeat mode is not restored from preferences here; a loaded list starts with repeat
            // off and with the order from getPlaylistOrder.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistOrder();
            Playlist newPlaylist = Radio41680_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // The sync runs before the adapter refresh, so the new list already carries the
                // service's current index and playback state when its rows are drawn.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Only the load path saves at once; the expand path asks for SAVE_AFTER_EXPANDING
                // in expandPlaylist instead.
                activity.savePlaylist();
                if (needPlay) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.absolveUserInteraction();
                }
                activity.updateNowPlaying();
                // After a reload while paused, the time blink is restarted, because the list
                // refresh does not touch it.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressTimer != null) {
                            activity.progressTimer.startBlinking();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved list was usable, so the playlist is rebuilt through expandPlaylist, which
            // also shows the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if ((activity.audioService != null && activity.audioService.getPlaylist() == null)
                    || (activity.audioService != null && activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                needPlay = true;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistOrder();
            Playlist newPlaylist = Radio41680_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (needPlay) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.absolveUserInteraction();
                }
            }
            // The spinner is hidden even when the manager has no current playlist to apply.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to update once the playlist is saved.
        } else if ("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws on a STATUS string that is not a PlaylistStatus name; only
                // ERROR_EXPANDING has any effect.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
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
