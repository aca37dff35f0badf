package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity: loaded and expanded playlists replace the
 * current one, a failed load triggers an expansion, and an expand error stops the spinner.
 */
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
            // its playlist b()-accepts the old activity playlist; the service then gets the new
            // one below.
            boolean serviceHasThisPlaylist = activity.audioService != null
                    && (activity.audioService.t() == null || activity.audioService
                    .t().b(activity.playlist));
            // Repeat is forced OFF on every load, while the order comes from getPlaylistOrder.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode order = activity.getPlaylistOrder();
            Playlist newPlaylist = Radio41676_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                newPlaylist.a(repeatMode);
                newPlaylist.a(order);
                // Carry the service's current track and state over to the new playlist.
                do {
                    // do/while(false) lets each break skip the rest of the carry-over block.
                    if (activity.audioService == null || newPlaylist == null) {
                        break;
                    }
                    Playlist otherPlaylist = activity.audioService.t();
                    if (otherPlaylist != null) {
                        Playlist.m();
                        if (!otherPlaylist.a(activity.playlist)) {
                            if (!otherPlaylist.b(newPlaylist)) {
                                break;
                            }
                            boolean validIndex = false;
                            // The old index is kept only if AudioItem.a matches the item there
                            // with the service's current item. Otherwise the current item is
                            // searched for in the new playlist, first as an item and then by b().
                            // If it is not found, the index is -1, which e() rejects.
                            int index = otherPlaylist.j();
                            if (index != -1) {
                                AudioItem oldItem = otherPlaylist.b(index);
                                AudioItem newItem = activity.audioService.z();
                                if (AudioItem.a(oldItem, newItem)) {
                                    validIndex = true;
                                }
                            }
                            if (!validIndex) {
                                AudioItem currentItem = activity.audioService.z();
                                if (currentItem != null) {
                                    int trackIndex = newPlaylist.a(currentItem);
                                    if (trackIndex == -1) {
                                        String path = currentItem.b();
                                        trackIndex = newPlaylist.a(path);
                                    }
                                    index = trackIndex;
                                } else {
                                    index = -1;
                                }
                            }
                            if (newPlaylist.e(index)) {
                                newPlaylist.c(index);
                            }
                        }
                        newPlaylist.a(activity.audioService.u());
                    }
                    activity.audioService.a(newPlaylist);
                    activity.audioService.b();
                } while (false);

                activity.refreshList(activity.getListView());
                // A freshly loaded playlist is saved straight away.
                activity.savePlaylist();
                if (serviceHasThisPlaylist) {
                    activity.audioService.a(activity.playlist);
                    activity.audioService.b();
                }

                activity.updateNowPlaying();
                if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
                    boolean isPaused = activity.audioService.u() == PlaybackState.Paused;
                    if (isPaused) {
                        if (activity.progressTicker != null) {
                            activity.progressTicker.a();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be loaded, so it is rebuilt from resources.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same carry-over as for a load, without saving, because the expand request already
            // asked the manager to save. hideProgress runs even when no playlist arrives.
            boolean serviceHasThisPlaylist = activity.audioService != null
                    && (activity.audioService.t() == null || activity.audioService
                    .t().b(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode order = activity.getPlaylistOrder();
            Playlist newPlaylist = Radio41676_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                newPlaylist.a(repeatMode);
                newPlaylist.a(order);
                // Carry the service's current track and state over to the new playlist.
                do {
                    if (activity.audioService == null || newPlaylist == null) {
                        break;
                    }
                    Playlist otherPlaylist = activity.audioService.t();
                    if (otherPlaylist != null) {
                        Playlist.m();
                        if (!otherPlaylist.a(activity.playlist)) {
                            if (!otherPlaylist.b(newPlaylist)) {
                                break;
                            }
                            boolean validIndex = false;
                            int index = otherPlaylist.j();
                            if (index != -1) {
                                AudioItem oldItem = otherPlaylist.b(index);
                                AudioItem newItem = activity.audioService.z();
                                if (AudioItem.a(oldItem, newItem)) {
                                    validIndex = true;
                                }
                            }
                            if (!validIndex) {
                                AudioItem currentItem = activity.audioService.z();
                                if (currentItem != null) {
                                    int trackIndex = newPlaylist.a(currentItem);
                                    if (trackIndex == -1) {
                                        String path = currentItem.b();
                                        trackIndex = newPlaylist.a(path);
                                    }
                                    index = trackIndex;
                                } else {
                                    index = -1;
                                }
                            }
                            if (newPlaylist.e(index)) {
                                newPlaylist.c(index);
                            }
                        }
                        newPlaylist.a(activity.audioService.u());
                    }
                    activity.audioService.a(newPlaylist);
                    activity.audioService.b();
                } while (false);

                activity.refreshList(activity.getListView());
                if (serviceHasThisPlaylist) {
                    activity.audioService.a(activity.playlist);
                    activity.audioService.b();
                }
            }

            activity.hideProgress();
        } else if ("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.ERROR".equals(action)) {
            String playlistStatusString = intent
                    .getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
            if (playlistStatusString != null) {
                // The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING stops
                // the spinner.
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
