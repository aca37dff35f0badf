/*
 * Binding callbacks for the audio playback service. On connect it stores the service, stops the
 * time blinking and refreshes now playing. It restarts blinking if this screen's content is
 * paused, then reconciles playlists: the service adopts ours when it has none, and ours is swapped
 * for the service's when both hold the same items. If needsListRefresh is set, the adapter is
 * rebuilt and the cache refresh started. On disconnect it only clears serviceBound.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.os.IBinder;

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
        // The cast assumes a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.stopTimeBlinking();
        radio.updateNowPlaying();
label0:
        {
            // Blinking resumes only for a paused service playing this screen's content, after
            // stopTimeBlinking has cleared it above.
            if(radio.audioService != null && radio.isPlayingHere() && radio.audioService.getState() == PlaybackState.Paused)
            {
                radio.autoHideController.startBlinking();
            }
            if(radio.playlist == null || radio.audioService == null)
                break label0;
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
                // After this the activity, the service and the adapter share one playlist object,
                // so changes made through one are seen by the others.
                radio.playlist = playlist;
                radio.audioService.absolveUserInteraction();
                radio.audioService.doubtUserInteraction(false);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // The cache refresh starts here, after the adapter is rebuilt, so its redraw reaches
            // the new adapter.
            if(radio.needsListRefresh)
            {
                radio.updateListAdapter(radio.getListView());
                radio.startCacheRefresh();
            }
        }
    }

    public void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }
}
