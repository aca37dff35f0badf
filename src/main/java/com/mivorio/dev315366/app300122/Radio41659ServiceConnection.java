package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Takes the bound player service and reconciles its playlist with the activity's.
 */
final class Radio41659ServiceConnection
            implements android.content.ServiceConnection
{

    final com.mivorio.dev315366.app300122.Radio41659 radio;

    Radio41659ServiceConnection(com.mivorio.dev315366.app300122.Radio41659 obj)
    {
        radio = obj;
    }

    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        // The elapsed time stops blinking and shows; it blinks again only while this list is
        // paused.
        radio.stopTimeBlinking();
        radio.updateNowPlaying();
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.startTimeBlinking();
        if(radio.playlist == null || radio.audioService == null)
            return;
        Playlist playlist = radio.audioService.getPlaylist();
        // An empty or missing service playlist is seeded from ours; one with the same items
        // replaces ours and the adapter's.
        if(playlist == null || playlist.size() == 0)
        {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.absolveUserInteraction();
            radio.audioService.doubtUserInteraction(false);
        } else
        if(radio.playlist.hasSameItems(playlist))
        {
            radio.playlist = playlist;
            radio.audioService.absolveUserInteraction();
            radio.audioService.doubtUserInteraction(false);
            PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
            if(playlistadapter != null)
                playlistadapter.setPlaylist(playlist);
        }
    }

    public void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }
}
