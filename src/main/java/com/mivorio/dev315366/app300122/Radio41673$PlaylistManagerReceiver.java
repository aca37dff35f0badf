/*
 * Applies the playlist manager's load, expand and error broadcasts to the owning Radio41673
 * screen. On PLAYLIST_LOADED and PLAYLIST_EXPANDED it takes the manager's shared current playlist
 * and resets it to repeat off with the screen's playlist mode. It then syncs it with the audio
 * service through applyPlaylist and redraws the list. When the service had no playlist, or held
 * the screen's previous one, the new list is also handed to the service. A failed load starts an
 * expansion, and the end of an expansion or an expansion error hides the refresh spinner. Only the
 * load path saves the playlist and restarts the pause blink.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41673$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio41673 activity;

    public Radio41673$PlaylistManagerReceiver(Radio41673 owner) {
        activity = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, because afterwards the comparison
            // would be against the new list. It is also true when the service has no playlist yet,
            // so the first loaded list is given to it.
            boolean wasPlaylistActive = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // Repeat mode is reset to OFF on every load rather than taken from any stored
            // preference, while the playlist mode comes from currentPlaylistMode.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.currentPlaylistMode();

            // The manager hands the list over through a static field. A null result leaves the
            // screen's playlist, list and service untouched.
            Playlist _playlist = Radio41673_PlaylistManager.getCurrentPlaylist();
            if (_playlist != null) {
                activity.playlist = _playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.applyPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());

                // savePlaylist publishes the same list as the manager's current playlist again and
                // sends a SAVE request for PLAYLIST_FILE.
                activity.savePlaylist();
                if (wasPlaylistActive) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.absolveUserInteraction();
                }

                activity.refreshPlaybackUi();
                // The time blink is restarted only when the service is paused on this playlist,
                // matching what a Paused state broadcast would do.
                if (activity.audioService != null && activity.isPlaylistActive()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressTicker != null) {
                            activity.progressTicker.startBlinking();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // When the saved playlist was not loaded, an expansion is requested instead, which
            // also shows the refresh spinner until the expanded or error broadcast arrives.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // nothing to do
        } else if ("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same capture as for a load, taken before the screen's playlist is swapped.
            boolean wasPlaylistActive = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.currentPlaylistMode();

            Playlist _playlist = Radio41673_PlaylistManager.getCurrentPlaylist();
            if (_playlist != null) {
                activity.playlist = _playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.applyPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (wasPlaylistActive) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.absolveUserInteraction();
                }
            }

            // The spinner is hidden even when the manager had no playlist to hand over.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus theStatus;
                try {
                    // A status name with no matching PlaylistStatus makes valueOf throw, and the
                    // broadcast is ignored. Of the known statuses, only ERROR_EXPANDING has an
                    // effect.
                    theStatus = PlaylistStatus.valueOf(status);
                } catch (IllegalArgumentException e) {
                    return;
                }

                switch (theStatus) {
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
