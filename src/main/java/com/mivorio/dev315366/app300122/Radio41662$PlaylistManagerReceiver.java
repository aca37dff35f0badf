/*
 * Reacts to results from Radio41662_PlaylistManager, which hands over its playlist through a
 * static current-playlist slot rather than in the intent. A loaded or expanded playlist replaces
 * the activity's playlist, gets repeat mode OFF and the activity's playlist mode, is synced into
 * the audio service and is shown in the list. A loaded one is also saved, and the playback UI is
 * refreshed. A not-loaded result starts an expansion, while an expansion result or an
 * ERROR_EXPANDING error hides the refresh spinner.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41662$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio41662 radio;

    public Radio41662$PlaylistManagerReceiver(Radio41662 radio) {
        super();
        this.radio = radio;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so it compares the service against the
            // old playlist. It is true when a service is bound and holds either no playlist or the
            // same playlist, and false when no service is bound or the service holds a different
            // playlist. Example: a service holding a different playlist gives false, and the new
            // list is not pushed to it below.
            boolean updateService = !(radio.audioService == null || radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // The manager leaves its result in a static slot. When that slot is null nothing is
            // applied, and the UI refresh inside this block is skipped as well.
            Playlist loaded = Radio41662_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                radio.playlist = loaded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist already hands the list to a bound service when it may; the
                // setPlaylist call below sets it again when updateService holds.
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // Saving right after a load sends the playlist, with the modes just applied, to
                // the manager's SAVE action.
                radio.savePlaylist();
                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.absolveUserInteraction();
                }

                radio.updatePlaybackUi();
                // A paused service playing this list restarts the blinking time display that the
                // paused state uses.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()
                        && radio.audioService.getState() == PlaybackState.Paused) {
                    radio.startPositionTicker();
                }
            }
        } else {
            if ("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // When no stored playlist could be loaded, an EXPAND request rebuilds it from the
                // bundled track arrays.
                radio.expandPlaylist();
            } else {
                if ("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                        .equals(action)) {
                    boolean updateService = !(radio.audioService == null || radio.audioService.getPlaylist() != null
                            && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
                    RepeatMode repeatMode = RepeatMode.OFF;
                    PlaylistMode playlistMode = radio.getPlaylistMode();
                    Playlist expanded = Radio41662_PlaylistManager.getCurrentPlaylist();
                    if (expanded != null) {
                        radio.playlist = expanded;
                        radio.playlist.setRepeatMode(repeatMode);
                        radio.playlist.setPlaylistMode(playlistMode);
                        radio.syncServicePlaylist(radio.playlist);
                        radio.refreshList(radio.getListView());
                        if (updateService) {
                            radio.audioService.setPlaylist(radio.playlist);
                            radio.audioService.absolveUserInteraction();
                        }
                    }

                    // Runs whether or not an expanded playlist was available, so the spinner is
                    // cleared after every expansion result.
                    radio.hideRefreshProgress();
                } else {
                    if ("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.broadcast.PLAYLIST_SAVED"
                            .equals(action)) {
                        return;
                    }
                    if ("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.broadcast.ERROR".equals(action)) {
                        String statusName = intent.getStringExtra(
                                "com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
                        if (statusName != null) {
                            // The STATUS extra holds a PlaylistStatus constant name. Only
                            // ERROR_EXPANDING changes the UI, by hiding the spinner, and every
                            // other error status is ignored.
                            PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                            switch (status) {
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
        }
    }
}
