package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the bound playback service and reconciles its playlist with the activity's.
 */
final class Radio41667AudioServiceConnection implements ServiceConnection {

    final Radio41667 radio;

    Radio41667AudioServiceConnection(Radio41667 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        // The elapsed time stops blinking and shows; it blinks again only while this playlist is
        // paused.
        radio.stopTimeBlinking();
        radio.updatePlaybackUi();
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startTimeBlinking();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist svcPlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is seeded from the activity's; one with the
            // same items replaces the activity's and the adapter's.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.absolveUserInteraction();
                radio.audioService.doubtUserInteraction(false);
            } else if (radio.playlist.hasSameItems(svcPlaylist)) {
                radio.playlist = svcPlaylist;
                radio.audioService.absolveUserInteraction();
                radio.audioService.doubtUserInteraction(false);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcPlaylist);
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
