package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, keeps the service and brings the controls up to date. A service without tracks is
 * given this screen's playlist; one holding the same tracks keeps its copy, which the screen and
 * its list then share.
 */
final class Radio41672AudioServiceConnection implements ServiceConnection {
    final Radio41672 radio;

    Radio41672AudioServiceConnection(Radio41672 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        // The clock blinks again only when the service is paused on this playlist.
        radio.listeningTimer.stopBlinking();
        radio.updatePlaybackUi();
        if (radio.audioService != null && radio.isPlayingThisPlaylist()
                && radio.audioService.getState() == PlaybackState.Paused) {
            radio.listeningTimer.startBlinking();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.absolveUserInteraction();
                radio.audioService.doubtUserInteraction(false);
            }
            else if (radio.playlist.hasSameItems(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.absolveUserInteraction();
                radio.audioService.doubtUserInteraction(false);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // A refresh still pending for the list also brings its cache states up to date.
            if (radio.refreshOnResume) {
                radio.cancelCacheSyncTask();
                radio.startCacheSyncTask();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
