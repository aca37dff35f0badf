/*
 * Reacts to playlist manager broadcasts for a Radio41664 activity. After a load or an expansion it
 * takes the playlist the manager left in its static current-playlist slot, sets repeat to OFF and
 * the saved playlist mode, passes it to the audio service through syncServicePlaylist and redraws
 * the list. When the service had no playlist or the old one, it is also pointed at the new
 * playlist directly. A load that yields nothing starts an expansion, and the expansion result or
 * an ERROR_EXPANDING status hides the refresh spinner.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for handling playlist manager broadcasts.
 */
public class Radio41664$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The activity this receiver updates; set once in the constructor.
     */
    final Radio41664 activity;

    public Radio41664$PlaylistManagerReceiver(Radio41664 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Maps the status extra to the enum, giving null for a missing or unknown name instead of
     * throwing.
     */
    private static PlaylistStatus parseStatus(String name) {
        if (name == null) {
            return null;
        }
        try {
            return PlaylistStatus.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service with the
            // old playlist: true when the service has none or is on the same one.
            boolean restartPlayback = (activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // A loaded playlist starts with repeat OFF; its playlist mode comes from preferences
            // through getPlaylistMode.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            // The manager leaves its result in a static slot; null leaves the activity's playlist
            // and screen as they were.
            Playlist loadedPlaylist = Radio41664_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;

                // Configure the loaded playlist
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // Sync loaded playlist with service playlist
                activity.syncServicePlaylist(activity.playlist);

                // Update the list, moving to the current track
                activity.refreshList(activity.getListView());

                // Saves the loaded playlist back through the manager, using the same static slot.
                activity.savePlaylist();

                // Only a service that was free or on this playlist is pointed at the new one, so
                // playback of another playlist is left alone.
                if (restartPlayback) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.absolveUserInteraction();
                }

                activity.updatePlaybackUi();

                // A paused service keeps the time blinking after the reload.
                if (activity.audioService != null &&
                        activity.isPlayingThisPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlinking();
                }
            }
        } else if ("com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A load that gave nothing falls back to building the playlist from the resource
            // arrays, whose result returns as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same handling as PLAYLIST_LOADED without the save, since expandPlaylist already asks
            // the manager to save after expanding.
            boolean restartPlayback = (activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode savedRepeatMode = RepeatMode.OFF;
            PlaylistMode savedPlaylistMode = activity.getPlaylistMode();

            Playlist expandedPlaylist = Radio41664_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;

                // Configure the expanded playlist
                activity.playlist.setRepeatMode(savedRepeatMode);
                activity.playlist.setPlaylistMode(savedPlaylistMode);

                // Sync expanded playlist with service playlist
                activity.syncServicePlaylist(activity.playlist);

                // Update the list, moving to the current track
                activity.refreshList(activity.getListView());

                if (restartPlayback) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.absolveUserInteraction();
                }
            }

            // Hide the progress indicator
            activity.hideProgressIndicator();
        } else if (!"com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches this branch, because PLAYLIST_SAVED makes the condition false;
            // the status extra holds a PlaylistStatus name.
            String errorStatus = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
            PlaylistStatus status = parseStatus(errorStatus);
            if (status != null) {
                switch (status) {
                    // A failed expansion must hide the spinner that expandPlaylist showed; other
                    // statuses leave the screen as it is.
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
