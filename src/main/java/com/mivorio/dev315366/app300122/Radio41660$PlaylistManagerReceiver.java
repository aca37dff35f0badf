/*
 * Handles results from the playlist manager service for the Radio41660 screen. On a load or an
 * expansion it takes the manager's static current playlist, sets repeat off and the saved shuffle
 * mode on it, and passes it to the audio service and the list. A playlist that was loaded is also
 * saved back and the now-playing area refreshed; an expanded one is neither saved here nor
 * followed by a now-playing refresh. A load that found nothing starts an expansion. An expansion
 * ends by hiding the refresh spinner, whether it succeeds or reports ERROR_EXPANDING.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41660$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio41660 activity;

	public Radio41660$PlaylistManagerReceiver(Radio41660 radio41660) {
		super();

		activity = radio41660;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist field is replaced. It is true when the service has no
            // playlist yet or is playing this screen's old playlist; only then is the service
            // moved onto the new list below.
            boolean wasPlaying = (activity.audioService != null) &&
                                 ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The result comes through the manager's static state, not the intent. A null result
            // leaves the screen's playlist, list and service as they were.
            Playlist newPlaylist = Radio41660_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                // Every loaded playlist starts with repeat off, whatever repeat mode was chosen
                // earlier; the shuffle mode comes from getPlaylistMode, which prefers the saved
                // preference.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // Writes the playlist back through the manager's SAVE action now that both modes
                // have been applied to it.
                activity.savePlaylist();
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.absolveUserInteraction();
                }
                activity.updateNowPlaying();
                // When the service is paused on this screen's playlist, the time label starts
                // blinking again so the newly bound list shows the paused state.
                if ((activity.audioService != null) && activity.isPlayingHere() && (activity.audioService.getState() == PlaybackState.Paused)) {
                    if (activity.autoHideController != null) {
                        activity.autoHideController.startBlinking();
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist was available. expandPlaylist builds one from the bundled track
            // resources through the EXPAND action and shows the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean wasPlaying = (activity.audioService != null) &&
                                 ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio41660_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.absolveUserInteraction();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // Enum.valueOf throws for a status name that is not a PlaylistStatus constant.
                // Only ERROR_EXPANDING has a visible effect here: it hides the spinner that
                // expandPlaylist started.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING : {
                        activity.hideRefreshProgress();
                        break;
                    }
                    default : {
                        break;
                    }
                }
            }
        }
	}
}
