/*
 * Handles binding to the audio service. It stores the service, sets the bound flag, refreshes the
 * now-playing display and restarts the time blink only when this screen's playlist is the one
 * paused. It then reconciles playlists: an empty service takes the screen's list, while a service
 * holding the same items lends its instance to the screen and the adapter. In any other case both
 * keep their own list.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41669AudioServiceConnection implements ServiceConnection {
    final Radio41669 radio;

    Radio41669AudioServiceConnection(Radio41669 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        // The blink is stopped first, so after connecting it runs only under the paused condition
        // checked below.
        this.radio.stopTimeBlink();
        this.radio.updateNowPlaying();
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.startTimeBlink();
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.absolveUserInteraction();
                this.radio.audioService.doubtUserInteraction(false);
            } else if (this.radio.playlist.hasSameItems(playlist)) {
                this.radio.playlist = playlist;
                this.radio.audioService.absolveUserInteraction();
                this.radio.audioService.doubtUserInteraction(false);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // A cache sync requested before binding starts only now that the service is available.
            if (this.radio.refreshPending) {
                // The running sync is cancelled before a new one starts, so two passes do not
                // update the same records at once.
                this.radio.cancelCacheSyncTask();
                this.radio.startCacheSyncTask();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the audioService reference is kept.
        this.radio.serviceBound = false;
    }
}
