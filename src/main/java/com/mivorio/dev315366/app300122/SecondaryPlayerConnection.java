package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio41678 to the audio service and reconciles its playlist with the service's, in the
 * same steps as RadioPlayerConnection.
 */
final class SecondaryPlayerConnection implements ServiceConnection {
    private final Radio41678 radio;

    SecondaryPlayerConnection(Radio41678 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder)service).getService();

        radio.serviceBound = true;
        Radio41678.ensureAudioService();

        radio.refreshPlaybackUi();

		// Resumes only when the service is paused on this screen's own playlist.
		if (radio.audioService != null && radio.isPlayingThisPlaylist()) {

			if (radio.audioService.getPlaybackState() == PlaybackState.Paused)
				Radio41678.resumePlayback(radio);

        }

        if (radio.playlist != null &&
            radio.audioService != null) {


            Playlist playlist = radio.audioService.getPlaylist();

            // A missing or empty service playlist is filled from the screen's playlist and
            // applied.
            if (playlist == null || playlist.size() == 0) {

                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.applyPlaylist();
                radio.audioService.setPlaylistKey(Radio41678.getSelectedPlaylistKey());

            } else if (radio.playlist.differsFrom(playlist)) {

                // When the two differ, the service's playlist wins and the adapter is pointed at
                // it too.
                radio.playlist = playlist;
                radio.audioService.applyPlaylist();
                radio.audioService.setPlaylistKey(Radio41678.getSelectedPlaylistKey());
                Radio41678.getSelectedPlaylistKey();

                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            Radio41678.getSelectedPlaylistKey();

            // The list view is rebuilt and its scroll restored only while refreshPending is set.
            if (radio.refreshPending) {

                Radio41678.refreshPlaylistView(radio);
                Radio41678.restorePlaylistScroll(radio);
            }

        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
