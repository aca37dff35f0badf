/*
 * Reacts to the playlist manager's broadcasts for the activity. A loaded playlist is installed,
 * handed to the service, shown and saved; a missing saved playlist starts an expansion; an
 * expanded playlist is installed and the progress indicator is hidden. The playlist travels
 * through Radio41665_PlaylistManager's static current-playlist slot, not through the intent. The
 * saved notice, and any error other than ERROR_EXPANDING, leave the screen unchanged.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

///////////////////////////////////////////////////////////////////////
// Receiver for playlist manager. Hands the loaded or expanded playlist to the activity.
///////////////////////////////////////////////////////////////////////
public class Radio41665$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio41665 activity;

    public Radio41665$PlaylistManagerReceiver(Radio41665 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app300122.Radio41665.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before activity.playlist is replaced, so it compares the service's
            // playlist with the previous one; a service that has no playlist also counts as the
            // same.
            boolean samePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Every loaded playlist gets repeat OFF, whatever it held before, and the mode from
            // getPlaylistMode, which prefers the stored preference.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio41665_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.savePlaylist();
                // When the service was on the old playlist or had none, it gets the new one here,
                // even if updateServicePlaylist returned early.
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.absolveUserInteraction();
                }
                activity.updateProgress();
                // After loading into a paused session the ticker is started.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressTicker != null) {
                        activity.progressTicker.startBlinking();
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app300122.Radio41665.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // There is nothing usable to load, so the playlist is rebuilt by expansion.
            activity.expandPlaylist();
        } else if (!"com.mivorio.dev315366.app300122.Radio41665.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if ("com.mivorio.dev315366.app300122.Radio41665.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.mivorio.dev315366.app300122.Radio41665.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch(status) {
                        case ERROR_EXPANDING:
                            activity.hideProgressIndicator();
                            break;
                    }
                }
            }
        } else {
            // These are the same installation steps as for a load, without the save or the
            // progress update.
            boolean samePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio41665_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.absolveUserInteraction();
                }
            }
            // The indicator shown by expandPlaylist is hidden even when no playlist came back.
            activity.hideProgressIndicator();
        }
    }
}
