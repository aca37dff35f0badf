/*
 * Applies playlist manager broadcasts to the Radio41678 activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED take the playlist the manager holds through getCurrentPlaylist. They force
 * repeat off, apply the stored playlist mode, hand the playlist to the audio service through
 * applyPlaylist and rebuild the list; a loaded playlist is also saved back and the playback UI
 * refreshed. PLAYLIST_NOT_LOADED starts an expansion instead. Both PLAYLIST_EXPANDED and an ERROR
 * with status ERROR_EXPANDING hide the refresh progress that expandPlaylist showed, and
 * PLAYLIST_SAVED has no effect.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41678$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio41678 activity;

    public Radio41678$PlaylistManagerReceiver(final Radio41678 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before the playlist field is replaced: true when the service is bound and
            // holds either no playlist or the same playlist as the activity's old one. Only then
            // is the service given the new instance here.
            final boolean b = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            // Repeat is set to OFF on each load, whichever repeat mode was chosen before.
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = this.activity.getPlaylistMode();
            final Playlist currentPlaylist = Radio41678_PlaylistManager.getCurrentPlaylist();
            // With no playlist held by the manager, a PLAYLIST_LOADED broadcast changes nothing.
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Radio41678.applyPlaylist(this.activity, this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                // savePlaylist publishes this playlist to the manager and sends a SAVE request for
                // it, carrying the repeat and playlist modes just set.
                this.activity.savePlaylist();
                if (b) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.absolveUserInteraction();
                }
                this.activity.refreshPlaybackUi();
                // A paused service starts the time blinking, which refreshPlaybackUi does not
                // start.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused && this.activity.loadingAnimator != null) {
                    this.activity.loadingAnimator.startBlinking();
                }
            }
        }
        else if ("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist: expandPlaylist builds a new playlist, asks the manager to expand
            // it from the track resource arrays and shows refresh progress.
            this.activity.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final boolean b2 = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            final RepeatMode repeatMode2 = RepeatMode.OFF;
            final PlaylistMode playlistMode2 = this.activity.getPlaylistMode();
            final Playlist currentPlaylist2 = Radio41678_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist2 != null) {
                this.activity.playlist = currentPlaylist2;
                this.activity.playlist.setRepeatMode(repeatMode2);
                this.activity.playlist.setPlaylistMode(playlistMode2);
                Radio41678.applyPlaylist(this.activity, this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                if (b2) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.absolveUserInteraction();
                }
            }
            // Hidden even when the manager returned no playlist, ending the progress shown by
            // expandPlaylist.
            this.activity.hideRefreshProgress();
        }
        else if (!"com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if ("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    // An unknown status name makes valueOf throw. Only ERROR_EXPANDING hides the
                    // progress; other errors leave it showing.
                    switch (PlaylistStatus.valueOf(stringExtra)) {
                        case ERROR_EXPANDING: {
                            this.activity.hideRefreshProgress();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }
}
