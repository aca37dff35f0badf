/*
 * Handles broadcasts from Radio41676_PlaylistManager for one Radio41676 screen. On LOADED or
 * EXPANDED, the manager's current playlist replaces the activity's playlist and gets repeat OFF
 * and the saved order. It then takes over the service's current index and playback state, and is
 * handed to the audio service and shown in the list. NOT_LOADED starts an expansion, and its
 * EXPANDED or ERROR_EXPANDING broadcast later hides the progress spinner. Only the LOADED path
 * saves the playlist, refreshes the now-playing controls and restarts blinking for a paused
 * service on this playlist.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41676$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio41676 activity;

    public Radio41676$PlaylistManagerReceiver(Radio41676 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist is replaced. True when the service has no playlist, or
            // its playlist is the same as the old activity playlist; the service then gets the new
            // one below.
            boolean serviceHasThisPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService
                    .getPlaylist().isSamePlaylist(activity.playlist));
            // Repeat is forced OFF for every loaded playlist. The order comes from
            // getPlaylistOrder, which prefers the saved PLAYLIST_MODE preference.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode order = activity.getPlaylistOrder();
            // The manager hands the playlist over through a static slot. When it holds null,
            // nothing else in this branch runs.
            Playlist newPlaylist = Radio41676_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                // Assigned before the block below, so the sameAs test there compares the service's
                // playlist with the new playlist, not the old one.
                activity.playlist = newPlaylist;
                newPlaylist.setRepeatMode(repeatMode);
                newPlaylist.setPlaylistMode(order);
                // Carry the service's current track and state over to the new playlist.
                do {
                    // A break leaves the single-pass loop. Without a bound service nothing is
                    // carried over, and the service is not given the playlist here.
                    if (activity.audioService == null || newPlaylist == null) {
                        break;
                    }
                    Playlist otherPlaylist = activity.audioService.getPlaylist();
                    if (otherPlaylist != null) {
                        Playlist.synchronizeState();
                        // When the service's playlist is sameAs the new one, the index step is
                        // skipped and only the state is copied. When it is not even isSamePlaylist
                        // with the new one, the loop ends and the service keeps its own playlist.
                        if (!otherPlaylist.sameAs(activity.playlist)) {
                            if (!otherPlaylist.isSamePlaylist(newPlaylist)) {
                                break;
                            }
                            boolean validIndex = false;
                            // The old index is kept only if AudioItem.isSameItem matches the item there
                            // with the service's current item. Otherwise the current item is
                            // searched for in the new playlist, first as an item and then by URI.
                            // If it is not found, the index is -1, which isValidIndex rejects.
                            int index = otherPlaylist.getCurrentIndex();
                            if (index != -1) {
                                AudioItem oldItem = otherPlaylist.getItem(index);
                                AudioItem newItem = activity.audioService.getCurrentItem();
                                if (AudioItem.isSameItem(oldItem, newItem)) {
                                    validIndex = true;
                                }
                            }
                            if (!validIndex) {
                                AudioItem currentItem = activity.audioService.getCurrentItem();
                                if (currentItem != null) {
                                    int trackIndex = newPlaylist.indexOf(currentItem);
                                    if (trackIndex == -1) {
                                        String path = currentItem.getUri();
                                        trackIndex = newPlaylist.indexOfUri(path);
                                    }
                                    index = trackIndex;
                                } else {
                                    index = -1;
                                }
                            }
                            // Example: the service's index 3 is kept if its item still matches the
                            // current item. If the current item is found at 5 in the new list,
                            // index 5 is set. If it is not found, -1 fails isValidIndex and the
                            // new playlist keeps its own index.
                            if (newPlaylist.isValidIndex(index)) {
                                newPlaylist.setCurrentIndex(index);
                            }
                        }
                        // Runs whenever the service has a playlist, including the sameAs case, so
                        // the new playlist reports the service's playback state.
                        newPlaylist.setPlaybackState(activity.audioService.getState());
                    }
                    activity.audioService.setPlaylist(newPlaylist);
                    activity.audioService.absolveUserInteraction();
                } while (false);

                // Points the adapter at the new playlist, restores the saved scroll position, and
                // may start track 0 if a list refresh is pending.
                activity.refreshList(activity.getListView());
                // Puts the playlist back in the manager's slot and starts a SAVE request for
                // Radio41676_playlist.json.
                activity.savePlaylist();
                // Uses the flag taken before the swap. A service with no playlist, or one holding
                // the old playlist, gets the new one even if the loop broke out early.
                if (serviceHasThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.absolveUserInteraction();
                }

                activity.updateNowPlaying();
                if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
                    // A service paused on this playlist gets the same blinking as a Paused
                    // STATE_CHANGED broadcast would start.
                    boolean isPaused = activity.audioService.getState() == PlaybackState.Paused;
                    if (isPaused) {
                        if (activity.progressTicker != null) {
                            activity.progressTicker.startBlinking();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No stored playlist: expandPlaylist builds one, sends EXPAND to the manager and shows
            // the spinner until EXPANDED or ERROR_EXPANDING arrives.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same handover as PLAYLIST_LOADED, but without saving here, without updateNowPlaying
            // or blinking, and with the spinner hidden afterwards.
            boolean serviceHasThisPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService
                    .getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode order = activity.getPlaylistOrder();
            Playlist newPlaylist = Radio41676_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                newPlaylist.setRepeatMode(repeatMode);
                newPlaylist.setPlaylistMode(order);
                // Carry the service's current track and state over to the new playlist.
                do {
                    if (activity.audioService == null || newPlaylist == null) {
                        break;
                    }
                    Playlist otherPlaylist = activity.audioService.getPlaylist();
                    if (otherPlaylist != null) {
                        Playlist.synchronizeState();
                        if (!otherPlaylist.sameAs(activity.playlist)) {
                            // As in the loaded branch, a service playlist that is neither sameAs
                            // nor isSamePlaylist with the new playlist ends the loop without
                            // handing the new one over.
                            if (!otherPlaylist.isSamePlaylist(newPlaylist)) {
                                break;
                            }
                            boolean validIndex = false;
                            int index = otherPlaylist.getCurrentIndex();
                            if (index != -1) {
                                AudioItem oldItem = otherPlaylist.getItem(index);
                                AudioItem newItem = activity.audioService.getCurrentItem();
                                if (AudioItem.isSameItem(oldItem, newItem)) {
                                    validIndex = true;
                                }
                            }
                            if (!validIndex) {
                                AudioItem currentItem = activity.audioService.getCurrentItem();
                                if (currentItem != null) {
                                    int trackIndex = newPlaylist.indexOf(currentItem);
                                    if (trackIndex == -1) {
                                        String path = currentItem.getUri();
                                        trackIndex = newPlaylist.indexOfUri(path);
                                    }
                                    index = trackIndex;
                                } else {
                                    index = -1;
                                }
                            }
                            if (newPlaylist.isValidIndex(index)) {
                                newPlaylist.setCurrentIndex(index);
                            }
                        }
                        newPlaylist.setPlaybackState(activity.audioService.getState());
                    }
                    activity.audioService.setPlaylist(newPlaylist);
                    activity.audioService.absolveUserInteraction();
                } while (false);

                activity.refreshList(activity.getListView());
                if (serviceHasThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.absolveUserInteraction();
                }
            }

            // Outside the null check, so the spinner started by expandPlaylist stops even when the
            // manager has no playlist to give.
            activity.hideProgress();
        } else if ("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR_EXPANDING hides the spinner. A missing STATUS extra or any other status
            // is ignored, and valueOf throws on a name that is not a PlaylistStatus constant.
            String playlistStatusString = intent
                    .getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
            if (playlistStatusString != null) {
                PlaylistStatus playlistStatus = PlaylistStatus
                        .valueOf(playlistStatusString);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
