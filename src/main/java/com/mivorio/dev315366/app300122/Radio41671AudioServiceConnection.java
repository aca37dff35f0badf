package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the second radio screen to the audio service and reconciles its playlist with the
 * service's on connect.
 */
final class Radio41671AudioServiceConnection implements ServiceConnection {
    final Radio41671 radio;

    Radio41671AudioServiceConnection(Radio41671 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.bound = true;
        this.radio.stopTimeBlink();
        this.radio.updateNowPlaying();
        // Only a paused service that is playing this screen's list gets its elapsed time
        // blinking.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.startTimeBlink();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist serviceList = this.radio.audioService.getPlaylist();
            // An empty service takes the screen's playlist; one with the same tracks replaces the
            // screen's list and adapter, so the service's list wins.
            if (serviceList == null || serviceList.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.absolveUserInteraction();
                this.radio.audioService.doubtUserInteraction(false);
            } else if (this.radio.playlist.hasSameItems(serviceList)) {
                this.radio.playlist = serviceList;
                this.radio.audioService.absolveUserInteraction();
                this.radio.audioService.doubtUserInteraction(false);
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // The cache sync runs again only while flagged pending.
            if (this.radio.syncPending) {
                this.radio.cancelCacheSyncTask();
                this.radio.startCacheSyncTask();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.radio.bound = false;
    }
}
