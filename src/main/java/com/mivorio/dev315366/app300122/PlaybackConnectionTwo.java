package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio service; once bound, the two playlists are brought into line.
 */
final class PlaybackConnectionTwo implements ServiceConnection
{
    /*
     * METHODS
     */

    PlaybackConnectionTwo(Radio41662 inRadio)
    {
        radio = inRadio;
    }

    public void onServiceConnected(ComponentName comp, IBinder binder)
    {
        // The binder must be a ServiceBinder holding an AudioService, or this cast throws
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;

        Radio41662.access$3700();
        radio.updatePlaybackUi();

        // Handle this playlist being paused in the service.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
                radio.audioService.getPlaybackState() == PlaybackState.Paused)
        {
            Radio41662.access$6300(radio);
        }

        // Give the service this playlist if it has none; otherwise adopt the service's playlist
        // when it differs from this one.
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // An empty service playlist counts as none: this playlist is handed over and playback
            // starts.
            if (servicePlaylist == null || servicePlaylist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.playTrack(Radio41662.access$4400());
            }
            else
            {
                if (radio.playlist.isDifferentFrom(servicePlaylist))
                {
                    // The service's playlist takes precedence; the adapter is repointed so the
                    // rows match what the service holds.
                    radio.playlist = servicePlaylist;

                    radio.audioService.prepare();
                    radio.audioService.playTrack(Radio41662.access$4400());
                    Radio41662.access$4400();

                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            }

            Radio41662.access$4400();

            // Only when needsPlaylistSync is set do access$6900 and access$7000 run.
            if (radio.needsPlaylistSync)
            {
                Radio41662.access$6900(radio);
                Radio41662.access$7000(radio);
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

    final Radio41662 radio;
}
