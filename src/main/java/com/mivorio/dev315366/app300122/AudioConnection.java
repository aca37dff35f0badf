package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound AudioService for Radio41668 and brings its playlist in line with the one shown.
 */
final class AudioConnection implements ServiceConnection {
    final Radio41668 radio;

    AudioConnection(Radio41668 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.radio.serviceBound = true;
        this.radio.updateNowPlaying();
        // A service paused on this playlist gets the blinking position.
        if (this.radio.audioService != null && this.radio.isPlayingFromPlaylist()
                && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.seekUpdater.startBlinking();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A missing or empty service playlist takes the one shown. One with the same items
            // replaces the one shown, and the adapter follows it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.absolveUserInteraction();
                this.radio.audioService.doubtUserInteraction(false);
            } else if (this.radio.playlist.hasSameItems(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.absolveUserInteraction();
                this.radio.audioService.doubtUserInteraction(false);
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            if (this.radio.restorePending) {
                this.radio.cancelLoadTask();
                this.radio.startLoadTask();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
