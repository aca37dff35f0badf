package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio41678 to the audio service and reconciles its playlist with the service's, in the
 * same steps as RadioPlayerConnection.
 */
final class Radio41678PlayerConnection implements ServiceConnection {
    private final Radio41678 radio;

    Radio41678PlayerConnection(Radio41678 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder)service).getService();

        radio.serviceBound = true;
        radio.loadingAnimator.stopBlinking();

        radio.refreshPlaybackUi();

		// Blinks the time only when the service is paused on this screen's own playlist.
		if (radio.audioService != null && radio.isPlayingThisPlaylist()) {

			if (radio.audioService.getState() == PlaybackState.Paused)
				radio.loadingAnimator.startBlinking();

        }

        if (radio.playlist != null &&
            radio.audioService != null) {


            Playlist playlist = radio.audioService.getPlaylist();

            // A missing or empty service playlist is filled from the screen's playlist and
            // applied.
            if (playlist == null || playlist.size() == 0) {

                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.absolveUserInteraction();
                radio.audioService.doubtUserInteraction(false);

            } else if (radio.playlist.hasSameItems(playlist)) {

                // When the two have the same tracks, the service's playlist object is taken and
                // the adapter is pointed at it too.
                radio.playlist = playlist;
                radio.audioService.absolveUserInteraction();
                radio.audioService.doubtUserInteraction(false);

                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // The cache states are synced again only while refreshPending is set.
            if (radio.refreshPending) {

                radio.cancelCacheSyncTask();
                radio.startCacheSyncTask();
            }

        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
