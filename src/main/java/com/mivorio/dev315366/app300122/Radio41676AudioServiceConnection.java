/*
 * Connects the screen to the playback service. On connect it stores the service, marks it
 * connected, resets the time blinking and refreshes the now-playing view. It then reconciles
 * playlists: an empty service playlist receives the screen's playlist, while a service playlist
 * with the same items replaces the screen's and the adapter's playlist object. On disconnect it
 * only clears `serviceConnected`.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41676AudioServiceConnection implements ServiceConnection {
    final Radio41676 radio;

    Radio41676AudioServiceConnection(final Radio41676 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
        // The binder must be a `ServiceBinder` whose service is an `AudioService`; otherwise these
        // casts throw a `ClassCastException`.
        radio.audioService = (AudioService) (((ServiceBinder) iBinder).getService());
        radio.serviceConnected = true;
        // Blinking is stopped first, so it continues only if the paused check below starts it
        // again.
        radio.progressTicker.stopBlinking();
        radio.updateNowPlaying();
        // Blinking starts only when the service is paused on this screen's playlist.
        if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && (radio.audioService.getState() == PlaybackState.Paused)) {
            radio.progressTicker.startBlinking();
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A null or empty service playlist is filled from the screen. A non-empty service
            // playlist with different items is left as it is, and so is the screen's own playlist.
            if ((playlist == null) || (playlist.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.absolveUserInteraction();
                radio.audioService.doubtUserInteraction(false);
            } else if (radio.playlist.hasSameItems(playlist)) {
                // Adopt the playlist the service is already holding
                radio.playlist = playlist;
                radio.audioService.absolveUserInteraction();
                radio.audioService.doubtUserInteraction(false);
                PlaylistAdapter adapter = ((PlaylistAdapter) radio.getListAdapter());
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // This runs only when the screen has a playlist and a service. Any running cache sync
            // is cancelled before a fresh one starts, so the new one works against the playlist
            // chosen above.
            if (radio.pendingListRefresh) {
                radio.cancelCacheSyncTask();
                radio.startCacheSyncTask();
            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName componentName) {
        radio.serviceConnected = false;
    }
}
