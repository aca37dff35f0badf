package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the radio screen to the audio service and reconciles the screen's playlist with the
 * service's once connected.
 */
final class RadioPlayerConnection implements ServiceConnection
{
	private final Radio41677 radio;

	RadioPlayerConnection(Radio41677 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.isServiceBound = true;
		Radio41677.ensureAudioService();
		radio.updateNowPlaying();
		// Resumes only when the service is paused on this screen's own playlist.
		if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused)
			Radio41677.resumePlayback(radio);
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// An empty service takes the screen's playlist; a differing service playlist instead
			// replaces the screen's one and the adapter's.
			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.applyPlaylist();
				radio.audioService.setPlaylistKey(Radio41677.getSelectedPlaylistKey());
			} else if (radio.playlist.differsFrom(servicePlaylist))
			{
				radio.playlist = servicePlaylist;
				radio.audioService.applyPlaylist();
				radio.audioService.setPlaylistKey(Radio41677.getSelectedPlaylistKey());
				Radio41677.getSelectedPlaylistKey();
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(servicePlaylist);
				}
			}
			Radio41677.getSelectedPlaylistKey();
			// The list view is rebuilt and its scroll restored only while needsPlaylistSync is
			// set.
			if (radio.needsPlaylistSync)
			{
				Radio41677.refreshPlaylistView(radio);
				Radio41677.restorePlaylistScroll(radio);
			}
		}
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		radio.isServiceBound = false;
	}
}
