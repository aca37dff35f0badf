/*
 * Receives the playlist manager service's broadcasts and applies the outcome to the Radio41672
 * activity given to the constructor. On PLAYLIST_LOADED or PLAYLIST_EXPANDED it takes the playlist
 * from Radio41672_PlaylistManager.getCurrentPlaylist, forces repeat off and applies the playlist
 * mode. It then attaches the list to the audio service and refreshes the list view.
 * PLAYLIST_NOT_LOADED triggers expandPlaylist, whose later PLAYLIST_EXPANDED broadcast lands back
 * here. The expanded branch ends by hiding the refresh progress, and so does an ERROR whose status
 * is ERROR_EXPANDING.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public
class Radio41672$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * The activity reference is held while the receiver is registered, which is between the
     * activity's onStart and onStop.
     */
    public Radio41672$PlaylistManagerReceiver(Radio41672 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is decided before radio.playlist is replaced below. The service counts as using
            // this list when it has no playlist or holds the activity's old one, and only then is
            // it switched to the new list.
            boolean audioServiceUsesCurrentPlaylist = false;
            if (radio.audioService != null) {
                Playlist currentPlaylist = radio.audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.isSamePlaylist(radio.playlist)) {
                    audioServiceUsesCurrentPlaylist = true;
                }
            }
            // Repeat is always reset to OFF on load. The shuffle mode comes from getPlaylistMode,
            // which prefers the saved preference.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // The manager hands the playlist over through this static slot rather than through the
            // intent.
            Playlist playlist = Radio41672_PlaylistManager.getCurrentPlaylist();
            // A null playlist leaves the activity's list and the service untouched.
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // attachPlaylist copies the service's current track and state onto the new list
                // and gives the list to the service. It can return without attaching when the
                // service holds an unrelated playlist; the block below still attaches when the
                // service had none or held the old list.
                Radio41672.attachPlaylist(radio, radio.playlist);
                ListView listView = (ListView)radio.getListView();
                radio.refreshList(listView);
                // A loaded list is written back through savePlaylist. The expanded branch skips
                // this step because expandPlaylist already sends SAVE_AFTER_EXPANDING to the
                // manager.
                radio.savePlaylist();
                if (audioServiceUsesCurrentPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.absolveUserInteraction();
                }
                // This runs after attaching so that updatePlaybackUi sees the service holding this
                // playlist.
                radio.updatePlaybackUi();
                // If the service is paused on this playlist, the listening timer blinks the clock.
                if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                    if (radio.listeningTimer != null) {
                        radio.listeningTimer.startBlinking();
                    }
                }
            }
        }
        else {
            if ("com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the manager reports that no playlist was loaded, the list is rebuilt by
                // expansion. The refresh progress then shows until PLAYLIST_EXPANDED or an
                // expansion ERROR arrives.
                radio.expandPlaylist();
            }
            else {
                if ("com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                    boolean audioServiceUsesCurrentPlaylist = false;
                    if (radio.audioService != null) {
                        Playlist currentPlaylist = radio.audioService.getPlaylist();
                        if (currentPlaylist == null || currentPlaylist.isSamePlaylist(radio.playlist)) {
                            audioServiceUsesCurrentPlaylist = true;
                        }
                    }
                    RepeatMode repeatMode = RepeatMode.OFF;
                    PlaylistMode playlistMode = radio.getPlaylistMode();
                    Playlist playlist = Radio41672_PlaylistManager.getCurrentPlaylist();
                    if (playlist != null) {
                        radio.playlist = playlist;
                        radio.playlist.setRepeatMode(repeatMode);
                        radio.playlist.setPlaylistMode(playlistMode);
                        Radio41672.attachPlaylist(radio, radio.playlist);
                        ListView listView = (ListView)radio.getListView();
                        radio.refreshList(listView);
                        if (audioServiceUsesCurrentPlaylist) {
                            radio.audioService.setPlaylist(radio.playlist);
                            radio.audioService.absolveUserInteraction();
                        }
                    }
                    // The progress is hidden even when no playlist came back.
                    radio.hideRefreshProgress();
                }
                else if ("com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                }
                else {
                    // PLAYLIST_SAVED, tested just above, needs no UI change. For ERROR, a missing
                    // STATUS extra means nothing happens, and an unknown status name makes valueOf
                    // throw.
                    if ("com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.broadcast.ERROR".equals(action)) {
                        String strStatusType = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
                        if (strStatusType != null) {
                            PlaylistStatus statusType = PlaylistStatus.valueOf(strStatusType);
                            switch (statusType) {
                                // Only an expansion error clears the refresh progress; all other
                                // statuses change nothing.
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

    final Radio41672 radio;
}
