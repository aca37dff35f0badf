/*
 * Applies the playlist manager service's results to the owning Radio41661 screen. For a successful
 * load or expand it takes the playlist the manager holds as current and forces repeat off. It
 * applies the saved or current playlist mode, syncs that playlist into the audio service and
 * redraws the list. A load also saves the playlist and refreshes the now-playing display, while an
 * expand hides the refresh spinner whether or not a playlist came back. A not-loaded result starts
 * an expand, whose result comes back here as PLAYLIST_EXPANDED. An expand error also hides the
 * spinner.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 
 * Implements an IntentReceiver for receiving intents from the 
 * playlist manager.
 */
public class Radio41661$PlaylistManagerReceiver extends BroadcastReceiver 
{
    public Radio41661$PlaylistManagerReceiver(Radio41661 audioActivity)
    {
        radio = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // isPlayingPlaylist is worked out before radio.playlist is replaced, so it compares the
        // service with the old playlist. It is also true when the service holds no playlist at
        // all.
        if ("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Check if service is playing the playlist that's loading
            boolean isPlayingPlaylist = ((radio.audioService != null) && 
                ((radio.audioService.getPlaylist() == null) || 
                radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
            // Every loaded playlist starts with repeat off. The repeat preference written by
            // setRepeatMode is not applied here.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();

            // The manager keeps the result in a static holder rather than in the broadcast. When
            // it holds nothing, the broadcast changes nothing.
            Playlist newPlaylist = Radio41661_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist copies the service's current index and playback state into
                // the new object. That must happen before refreshList, so the adapter draws the
                // right current row.
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());

                // Writes the freshly loaded playlist back through the manager service to the same
                // JSON file name that loadPlaylist reads.
                radio.savePlaylist();
                if (isPlayingPlaylist)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.absolveUserInteraction();
                }

                // Runs after the service has been given the new playlist, so isPlayingThisPlaylist
                // inside it compares against the new object.
                radio.updateNowPlaying();
                // Show the paused indicator again
                if ((radio.audioService != null) && radio.isPlayingThisPlaylist())
                {
                    // A load does not pass through the STATE_CHANGED handler, so a paused service
                    // would otherwise leave the time label steady instead of blinking.
                    if (radio.audioService.getState() == PlaybackState.Paused)
                    {
                        if (radio.progressTimer != null)
                        {
                            radio.progressTimer.startBlinking();
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Playlist not loaded, expand it
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Nothing to do once saved
        }
        else if ("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Check if service is playing the playlist that's loading
            boolean isPlayingPlaylist = ((radio.audioService != null) && 
                ((radio.audioService.getPlaylist() == null) || 
                radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();

            // This reads the same static holder that expandPlaylist filled before it started the
            // EXPAND request.
            Playlist newPlaylist = Radio41661_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());

                if (isPlayingPlaylist)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.absolveUserInteraction();
                }
            }
            // The spinner started by expandPlaylist is hidden even when no playlist came back, so
            // it cannot stay spinning.
            radio.hideProgressIndicator();
        }
        else if ("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // Error broadcasts without a STATUS extra are ignored.
            String stateEx = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
            if (stateEx != null)
            {
                // The extra must be the exact name of a PlaylistStatus constant; valueOf throws
                // for any other text.
                PlaylistStatus state = PlaylistStatus.valueOf(stateEx);
                switch (state)
                {
                    // Only an expand failure needs UI work here, because expandPlaylist is the
                    // only caller shown that starts the spinner.
                    case ERROR_EXPANDING:
                        radio.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    final Radio41661 radio;
}
