/*
 * Binds the activity to the playback service. On connect it stores the service, marks the
 * connection, stops the time blinking and refreshes the now-playing display, then reconciles
 * playlists. An absent or empty service playlist is replaced by the owner's. A service playlist
 * with the same items replaces the owner's own and the adapter's, so both use one object. On
 * disconnect only the connected flag is cleared; audioService keeps its reference.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41679AudioServiceConnection implements ServiceConnection {
    final Radio41679 owner;

    Radio41679AudioServiceConnection(Radio41679 radio) {
        owner = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioService, or the casts throw.
        owner.audioService = (AudioService)((ServiceBinder)binder).getService();
        owner.serviceConnected = true;
        owner.stopTimeBlinking();
        owner.updateNowPlaying();
        // Blinking restarts only when this activity's playlist is the one loaded and playback is
        // Paused.
        if (owner.audioService != null && owner.isPlayingThisPlaylist() && owner.audioService.getState() == PlaybackState.Paused) owner.startTimeBlinking();
        if (owner.playlist != null && owner.audioService != null) {
            Playlist servicePlaylist = owner.audioService.getPlaylist();
            // Both absolveUserInteraction and doubtUserInteraction(false) follow either kind of
            // playlist handover.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.absolveUserInteraction();
                owner.audioService.doubtUserInteraction(false);
            } else if (owner.playlist.hasSameItems(servicePlaylist)) {
                // Adopting the service's object keeps later identity checks and updates on a
                // single playlist.
                owner.playlist = servicePlaylist;
                owner.audioService.absolveUserInteraction();
                owner.audioService.doubtUserInteraction(false);
                PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
                if (adapter != null) adapter.setPlaylist(servicePlaylist);
            }
            // A pending refresh restarts the cache sync, and the running task is cancelled before
            // a new one starts.
            if (owner.needsListRefresh) {
                owner.cancelCacheSyncTask();
                owner.startCacheSyncTask();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {owner.serviceConnected = false;}
}
