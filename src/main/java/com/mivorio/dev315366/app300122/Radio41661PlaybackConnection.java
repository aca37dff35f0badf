package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio service; once bound, the two playlists are brought into line.
 */
final class Radio41661PlaybackConnection implements ServiceConnection
{
    /*
     * METHODS
     */

    Radio41661PlaybackConnection(Radio41661 inRadio)
    {
        radio = inRadio;
    }

    public void onServiceConnected(ComponentName comp, IBinder binder)
    {
        // The binder must be a ServiceBinder holding an AudioService, or this cast throws
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;

        radio.progressTimer.stopBlinking();
        radio.updateNowPlaying();

        // Handle this playlist being paused in the service.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
                radio.audioService.getState() == PlaybackState.Paused)
        {
            radio.progressTimer.startBlinking();
        }

        // Give the service this playlist if it has none; otherwise adopt the service's playlist
        // when it holds the same tracks as this one.
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // An empty service playlist counts as none: this playlist is handed over.
            if (servicePlaylist == null || servicePlaylist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.absolveUserInteraction();
                radio.audioService.doubtUserInteraction(false);
            }
            else
            {
                if (radio.playlist.hasSameItems(servicePlaylist))
                {
                    // The service's playlist takes precedence; the adapter is repointed so the
                    // rows match what the service holds.
                    radio.playlist = servicePlaylist;

                    radio.audioService.absolveUserInteraction();
                    radio.audioService.doubtUserInteraction(false);

                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            }

            // Only when syncPending is set is the cache sync started again.
            if (radio.syncPending)
            {
                radio.cancelCacheSyncTask();
                radio.startCacheSyncTask();
            }
        }
    }

    public void onServiceDisconnected(ComponentName comp)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }

    /*
     * FIELDS
     */

    final Radio41661 radio;
}
