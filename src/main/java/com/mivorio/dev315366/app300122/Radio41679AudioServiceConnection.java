package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio41679AudioServiceConnection implements ServiceConnection {
    final Radio41679 owner;

    Radio41679AudioServiceConnection(Radio41679 radio) {
        owner = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        owner.audioService = (AudioService)((ServiceBinder)binder).getService();
        owner.audioBound = true;
        // Any running position timer is stopped first. It is restarted only for an active screen
        // whose playback is paused.
        Radio41679._cancelUpdatePositionTimer();
        owner.updateControls();
        if (owner.audioService != null && owner.isActive() && owner.audioService.getPlaybackState() == PlaybackState.Paused) Radio41679._startUpdatePositionTimer(owner);
        if (owner.playlist != null && owner.audioService != null) {
            Playlist servicePlaylist = owner.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this screen's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refreshPlaylist();
                owner.audioService.setTrackIndex(Radio41679.getStartTrackIndex());
            } else if (owner.playlist.hasSameItems(servicePlaylist)) {
                owner.playlist = servicePlaylist;
                owner.audioService.refreshPlaylist();
                owner.audioService.setTrackIndex(Radio41679.getStartTrackIndex());
                Radio41679.getStartTrackIndex();
                PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
                if (adapter != null) adapter.setPlaylist(servicePlaylist);
            }
            Radio41679.getStartTrackIndex();
            if (owner.needsListRefresh) {
                Radio41679._onPlaylistChanged(owner);
                Radio41679._loadAudioItemsTask(owner);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {owner.audioBound = false;}
}
