/*
 * Reacts to the playlist manager's broadcasts on behalf of the enclosing activity. After a load or
 * an expansion, it takes the new playlist from the manager's static current playlist, forces
 * repeat off, applies the saved playlist mode, and hands the list to both the service and the list
 * view. A failed load falls back to expanding the playlist from resources, whose result comes back
 * here as PLAYLIST_EXPANDED or ERROR. The progress indicator started by expandPlaylist is hidden
 * on expansion and on an ERROR_EXPANDING status.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41659$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The enclosing {@link Radio41659} that this inner class will manipulate.
     */
    final Radio41659 radio;


    /**
     * Constructs an instance of this class.
     * @param radio the {@link Radio41659} that this inner class will manipulate.
     */
    public Radio41659$PlaylistManagerReceiver(final Radio41659 radio) {
        super();
        this.radio = radio;
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action;
        action = intent.getAction();

        if ("com.mivorio.dev315366.app300122.Radio41659.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so it compares the service's list with
            // the activity's previous playlist; it is true when the service has no playlist yet
            // and false when the service isn't bound.
            boolean samePlaylist = (radio.audioService != null) && ((radio.audioService.getPlaylist() == null)
                    || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

            // Every loaded playlist starts with repeat off, whatever the playlist or the
            // preferences held.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
    
            // The loaded list comes through a static on the manager rather than through the
            // intent; when it is null nothing else in this branch runs.
            Playlist playlist = Radio41659_PlaylistManager.getCurrentPlaylist();
            
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // syncServicePlaylist moves the service's current track onto the new list when the
                // service is on the same playlist, and then gives the list to the service.
                radio.syncServicePlaylist(radio.playlist);
    
                radio.updateList(radio.getListView());
                // Only the loaded branch saves right away; the expand request asks the manager to
                // save after expanding, so the expanded branch does not call this.
                radio.savePlaylist();
    
                // samePlaylist is true only when audioService is non-null, so these calls cannot
                // run on a null service.
                if (samePlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.absolveUserInteraction();
                }
    
    
                radio.updateNowPlaying();
    
                if (radio.audioService != null) {
                    // A playlist restored while the service sits paused on it gets its time
                    // display blinking again, as a Paused broadcast would do.
                    if (radio.isPlayingPlaylist() && (radio.audioService.getState() == PlaybackState.Paused)) {
                        radio.startTimeBlinking();
                    }
                }
            }
        }
        else if ("com.mivorio.dev315366.app300122.Radio41659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // When no saved playlist could be loaded, the playlist is rebuilt from resources;
            // expandPlaylist shows the progress indicator that the expanded and error branches
            // hide.
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app300122.Radio41659.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same handover as the loaded branch, again compared against the activity's playlist
            // before it is replaced.
            boolean samePlaylist = (radio.audioService != null) && ((radio.audioService.getPlaylist() == null)
                    || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();

            Playlist playlist = Radio41659_PlaylistManager.getCurrentPlaylist();
            
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                radio.syncServicePlaylist(radio.playlist);

                radio.updateList(radio.getListView());

                if (samePlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.absolveUserInteraction();
                }
            }

            // Runs even when the manager had no playlist, so the indicator never stays on after an
            // expansion finishes.
            radio.hideProgress();
        }
        else if ("com.mivorio.dev315366.app300122.Radio41659.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once the playlist is saved.
        }
        else if ("com.mivorio.dev315366.app300122.Radio41659.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
            
            if (status != null) {
                // The status must be the exact name of a PlaylistStatus constant, or valueOf
                // throws IllegalArgumentException.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                switch (playlistStatus) {
                // Only an expansion failure clears the indicator; any other error status leaves
                // the controls as they are.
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
