package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Reconciles the bound player's playlist with the activity's when the player service connects.
 */
final class Radio41660PlayerConnection
            implements android.content.ServiceConnection
{

    final com.mivorio.dev315366.app300122.Radio41660 radio;

    Radio41660PlayerConnection(com.mivorio.dev315366.app300122.Radio41660 obj)
    {
        radio = obj;
    }

    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder holding an AudioService, or these casts throw.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.playerReady = true;
        Radio41660.logMediaState();
        radio.updateNowPlaying();
label0:
        {
            if(radio.audioService != null && radio.isPlayingHere() && radio.audioService.getState() == PlaybackState.Paused)
            {
                radio.mediaPaused();
            }
            if(radio.playlist == null || radio.audioService == null)
                break label0;
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty or missing service playlist is seeded from ours; a different non-empty one
            // replaces ours and the adapter's.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setMode(Radio41660.getMode());
            } else
            if(radio.playlist.isDifferent(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setMode(Radio41660.getMode());
                Radio41660.getMode();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio41660.getMode();
            // Only after the playlists agree are the list redrawn and a cache refresh started.
            if(radio.needsListRefresh)
            {
                radio.refreshPlaylistView();
                radio.startCacheRefresh();
            }
        }
    }

    public void onServiceDisconnected(ComponentName componentname)
    {
        // Only the ready flag is cleared; audioService keeps its last reference.
        radio.playerReady = false;
    }
}
