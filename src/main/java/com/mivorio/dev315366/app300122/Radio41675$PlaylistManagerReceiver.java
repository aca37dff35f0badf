/*
 * Applies the playlist manager's broadcasts to the Radio41675 screen. After a load or an
 * expansion, it takes the playlist from Radio41675_PlaylistManager's static current-playlist slot.
 * It sets repeat to off and the stored shuffle mode, syncs the playlist into the audio service and
 * shows it in the list; a loaded playlist is also saved back. A failed load starts an expansion,
 * and an expansion ends with the refresh spinner hidden. The activity registers this receiver in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41675$PlaylistManagerReceiver extends BroadcastReceiver {

    // The owning activity
    final Radio41675 radio;

    public Radio41675$PlaylistManagerReceiver(Radio41675 outer) {
        radio = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before radio.playlist is replaced. It is true when the bound
            // service has no playlist or is on the playlist this screen showed so far. Only then
            // is the service moved onto the newly loaded copy.
            boolean activeServicePlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // Reads the playlist that the manager left in its static slot. A null result leaves
            // the screen's playlist, the list and the service unchanged.
            Playlist p = Radio41675_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                radio.playlist = p;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // Carries the service's current track over to the new playlist before the list is
                // redrawn, so the highlighted row matches what is playing.
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // Writes the loaded playlist back through the manager's SAVE action. savePlaylist
                // also puts it into the manager's static slot.
                radio.savePlaylist();
                if (activeServicePlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.absolveUserInteraction();
                }
                radio.refreshPlaybackUi();
                // refreshPlaybackUi does not start blinking by itself. A paused service on this
                // playlist gets its blinking time restored here.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()
                        && radio.audioService.getState() == PlaybackState.Paused) {
                    radio.startTimeBlinking();
                }
            }
        } else if ("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so a fresh expansion is started. Its spinner is
            // shown until the PLAYLIST_EXPANDED or ERROR broadcast arrives.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // This branch is the same as the load branch, except that it does not save the
            // playlist and does not refresh the playback UI.
            boolean activeServicePlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist p = Radio41675_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                radio.playlist = p;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                if (activeServicePlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.absolveUserInteraction();
                }
            }
            // The spinner is hidden even when no playlist came back, so a finished expansion
            // always stops the refresh animation.
            radio.hideProgress();
        } else if ("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // The STATUS extra must be the exact name of a PlaylistStatus constant, or valueOf
                // throws.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    // Only a failed expansion hides the spinner. Every other error status leaves
                    // the screen as it is.
                    case ERROR_EXPANDING:
                        radio.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
