/*
 * Handles binding to the audio service. It stores the service and the bound flag, refreshes state
 * and the playback UI, and restores the resumed state only when this screen's playlist is playing
 * here and paused. It then reconciles playlists and, if a sync is pending, syncs cache state and
 * then playback state.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41670AudioServiceConnection implements ServiceConnection {
    final Radio41670 radio;

    Radio41670AudioServiceConnection(Radio41670 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioService = (AudioService) ((SoundboardBinder) service).getService();
        this.radio.serviceBound = true;
        // The static refresh runs before updatePlaybackUi, so the UI is drawn after it.
        Radio41670.refreshState();
        this.radio.updatePlaybackUi();
        if (this.radio.audioService != null && this.radio.isPlayingHere() && this.radio.audioService.getPlayState() == PlaybackState.Paused) {
            Radio41670.restoreResumedState(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist serviceList = this.radio.audioService.getPlaylist();
            // An empty service takes the screen's playlist; a matching non-empty one replaces the
            // screen's list and adapter, so the service's list wins.
            if (serviceList == null || serviceList.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                // Both accepted branches call prepare and then seek to the saved position. If the
                // lists differ, neither happens and both lists stay unchanged.
                this.radio.audioService.prepare();
                this.radio.audioService.seekTo(Radio41670.getSavedPosition());
            } else if (!this.radio.playlist.isDifferentFrom(serviceList)) {
                this.radio.playlist = serviceList;
                this.radio.audioService.prepare();
                this.radio.audioService.seekTo(Radio41670.getSavedPosition());
                Radio41670.getSavedPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Radio41670.getSavedPosition();
            if (this.radio.syncPending) {
                // The cache state is synced before the playback state.
                Radio41670.syncCacheState(this.radio);
                Radio41670.syncPlaybackState(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared; the audioService reference stays set.
        this.radio.serviceBound = false;
    }
}
