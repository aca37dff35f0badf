/*
 * Keeps the bound audio service and syncs this screen with it on connect. The service is given
 * this playlist when it holds none, or its copy is adopted when the items match. A cache sync is
 * restarted if the list awaits a refresh.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41675PlayerServiceConnection implements ServiceConnection
{
    final Radio41675 radio;

    Radio41675PlayerServiceConnection(final Radio41675 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder b) {
        radio.audioService = (AudioService)((ServiceBinder) b).getService();
        radio.serviceBound = true;
        // Time blinking stops before the UI refresh and resumes only when the service is paused on
        // this playlist.
        radio.stopTimeBlinking();
        radio.refreshPlaybackUi();
        if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
            radio.audioService.getState() == PlaybackState.Paused) {
            radio.startTimeBlinking();
        }

        if (radio.playlist != null && radio.audioService != null) {
            final Playlist currentPlaylist = radio.audioService.getPlaylist();

            // An empty or missing service playlist takes this screen's playlist.
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.absolveUserInteraction();
                radio.audioService.doubtUserInteraction(false);
            } else if (radio.playlist.hasSameItems(currentPlaylist)) {
                radio.playlist = currentPlaylist;
                radio.audioService.absolveUserInteraction();
                radio.audioService.doubtUserInteraction(false);
                final PlaylistAdapter adapter = (PlaylistAdapter)
                    radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentPlaylist);
                }
            }

            if (radio.needsListRefresh) {
                // Cancelling first keeps only one sync task running.
                radio.cancelCacheSyncTask();
                radio.startCacheSyncTask();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared; audioService keeps its reference.
        radio.serviceBound = false;
    }
}
