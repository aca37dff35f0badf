package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the service, then either hands it this screen's playlist or adopts the one it
 * already holds.
 */
final class AudioServiceConnection4 implements ServiceConnection {
    final Radio41676 radio;

    AudioServiceConnection4(final Radio41676 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
        radio.audioService = (AudioService) (((ServiceBinder) iBinder).getService());
        radio.serviceConnected = true;
        Radio41676.access$3700();
        radio.updateNowPlaying();
        // access$6300 runs only when the service is paused on this screen's playlist.
        if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && (radio.audioService.getPlaybackState() == PlaybackState.Paused)) {
            Radio41676.access$6300(radio);
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this screen's playlist, which is
            // then prepared.
            if ((playlist == null) || (playlist.getCount() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.preparePlaylist();
                radio.audioService.setPlaybackOption(Radio41676.access$4400());
            } else if (radio.playlist.isSameSource(playlist)) {
                // Adopt the playlist the service is already holding
                radio.playlist = playlist;
                radio.audioService.preparePlaylist();
                radio.audioService.setPlaybackOption(Radio41676.access$4400());
                Radio41676.access$4400();
                // The list adapter is switched to the adopted instance so the list and the service
                // share it.
                PlaylistAdapter adapter = ((PlaylistAdapter) radio.getListAdapter());
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Radio41676.access$4400();
            // A refresh flagged by pendingListRefresh runs once the service is available.
            if (radio.pendingListRefresh) {
                Radio41676.access$6900(radio);
                Radio41676.access$7000(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName componentName) {
        // Only the flag is cleared. audioService keeps its last reference.
        radio.serviceConnected = false;
    }
}
