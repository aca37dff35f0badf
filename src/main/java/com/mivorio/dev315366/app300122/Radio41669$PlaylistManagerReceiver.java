package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the playlist manager's load, save, expand and error broadcasts. It
 * installs the resulting playlist on the screen and in the service.
 */
public class Radio41669$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio41669 radio;

    public Radio41669$PlaylistManagerReceiver(Radio41669 radio) {
        super();
        this.radio = radio;
    }

    /**
     * This method is called when the BroadcastReceiver is receiving an Intent
     * broadcast.  During this time you can use the other methods on
     * BroadcastReceiver to view/modify the current result values.  This method
     * is always called within the main thread of its process, unless you
     * explicitly asked for it to be scheduled on a different thread using
     * {@link android.content.Context#registerReceiver(android.content.BroadcastReceiver,
     * android.content.IntentFilter, String, android.os.Handler)}. When it runs
     * on the main thread you should
     * never perform long-running operations in it (there is a timeout of
     * 10 seconds that the system allows before considering the receiver to
     * be blocked and a candidate to be killed). You cannot launch a popup dialog
     * in your implementation of onReceive().
     *
     * <p><b>If this BroadcastReceiver was launched through a &lt;receiver&gt; tag,
     * then the object is no longer alive after returning from this
     * function.</b>  This means you should not perform any operations that
     * return a result to you asynchronously -- in particular, for interacting
     * with services, you should use
     * {@link android.content.Context#startService(android.content.Intent)} instead of
     * {@link android.content.Context#bindService(android.content.Intent, android.content.ServiceConnection, int)}.
     * If you wish to interact with a service that is already running, you can use
     * {@link #peekService}.
     *
     * <p>The Intent filters used in {@link android.content.Context#registerReceiver}
     * and in application manifests are <em>not</em> guaranteed to be exclusive. They
     * are hints to the operating system about how to find suitable recipients. It is
     * possible for senders to force delivery to specific recipients, bypassing filter
     * resolution.  For this reason, {@link #onReceive(Context, Intent) onReceive()}
     * implementations should respond only to known actions, ignoring any unexpected
     * Intents that they may receive.
     *
     * @param context The Context in which the receiver is running.
     * @param intent  The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so it compares the service's list with
            // the old playlist. It is also true when the service has no playlist yet.
            boolean handlePlaylist = ((radio.audioService != null)) && (
                (radio.audioService.getPlaylist() == null)
                || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)
            );
            // Repeat off and the current shuffle mode are applied again, overriding whatever the
            // saved file held.
            RepeatMode repeatMode = Radio41669.getRepeatMode();
            PlaylistMode shuffleMode = radio.getPlaylistMode();
            Playlist newList = Radio41669_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                radio.playlist = newList;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(shuffleMode);
                radio.adoptPlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // The loaded list is saved again straight away under the same file name.
                radio.savePlaylist();
                if (handlePlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.absolveUserInteraction();
                }
                Radio41669.showsDuration();
                Radio41669.showsPosition();
                radio.updateNowPlaying();
                // Restarts the blinking time display if the service is paused on this playlist.
                if ((radio.audioService != null) && radio.isPlayingPlaylist()) {
                    if (radio.audioService.getState() == PlaybackState.Paused) {
                        radio.startTimeBlink();
                    }
                }
                Radio41669.usesAudioCache();
            }
        } else if ("com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing saved to load, so expand the playlist
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean handlePlaylist = ((radio.audioService != null)) && (
                    (radio.audioService.getPlaylist() == null)
                    || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)
            );
            RepeatMode repeatMode = Radio41669.getRepeatMode();
            PlaylistMode shuffleMode = radio.getPlaylistMode();
            Playlist newList = Radio41669_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                radio.playlist = newList;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(shuffleMode);
                radio.adoptPlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                if (handlePlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.absolveUserInteraction();
                }
                Radio41669.usesAudioCache();
            }
            // The spinner is hidden even when no playlist came back.
            radio.hideRefreshing();
        } else if ("com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Currently no action required.
        } else if ("com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING changes the
                // screen.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING: {
                        radio.hideRefreshing();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
