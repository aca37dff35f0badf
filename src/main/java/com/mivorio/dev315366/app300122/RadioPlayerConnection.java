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
		radio.stopTimeBlinking();
		radio.updateNowPlaying();
		// Blinks the time only when the service is paused on this screen's own playlist.
		if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
			radio.startTimeBlinking();
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// An empty service takes the screen's playlist; a service playlist with the same
			// tracks instead replaces the screen's one and the adapter's.
			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.absolveUserInteraction();
				radio.audioService.doubtUserInteraction(false);
			} else if (radio.playlist.hasSameItems(servicePlaylist))
			{
				radio.playlist = servicePlaylist;
				radio.audioService.absolveUserInteraction();
				radio.audioService.doubtUserInteraction(false);
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// The cache states are synced again only while needsPlaylistSync is set.
			if (radio.needsPlaylistSync)
			{
				radio.cancelCacheSyncTask();
				radio.startCacheSyncTask();
			}
		}
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		radio.isServiceBound = false;
	}
}
