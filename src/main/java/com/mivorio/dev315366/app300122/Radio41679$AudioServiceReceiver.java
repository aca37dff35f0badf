/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's controls.
 * Nothing happens unless the activity's playlist is the one the service is playing. A state change
 * sets the play/pause buttons, the time blinking and the title, then redraws the list rows. A
 * position change moves the seek bar and the time text, a text change sets the title, and an error
 * shows its message as the title. The activity is fixed at construction and read on every
 * broadcast.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio41679$AudioServiceReceiver
	extends BroadcastReceiver
{
	final Radio41679 activity;
	
	public Radio41679$AudioServiceReceiver(
			final Radio41679 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(
			final Context	context,
			final Intent	intent)
	{
		String action = intent.getAction();
		
		// Broadcasts about another playlist are dropped, so this screen never shows that
		// playlist's progress or title.
		if (this.activity.isPlayingThisPlaylist())
		{
			if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);
				
				// The state extra must hold an exact PlaybackState name, because valueOf throws on
				// anything else.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				switch (playbackState)
				{
					case Preparing:
						// Preparing shows the pause button at once and resets the time to 0:00
						// before playback begins.
						if (this.activity.audioService != null)
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						this.activity.updatePlayPauseButtons(true);
						activity.stopTimeBlinking();
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setTimeText("0:00");
						break;
					case Stopped:
						activity.resetProgress();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlinking();
						// The title is blanked on stop unless it already holds the no-track text,
						// which then stays visible.
						if ((activity.statusText != null)
						&&  !activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlinking();
						break;
					case Paused:
						this.activity.updatePlayPauseButtons(false);
						activity.startTimeBlinking();
						break;
					default:
						break;
				}
				// Rows are redrawn after every state change so that each one shows the new
				// playback state.
				BaseAdapter adapter  = (BaseAdapter)this.activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION",
							 							  0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
				else
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION",
														  0);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
				// Empty text falls back to the no-track string. Non-empty text is blanked while
				// the service is stopped, mirroring the Stopped case, unless the title already
				// shows no-track.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
					nowPlayingText = activity.getString(R.string.no_track);
				else if ((this.activity.audioService != null) && 
						 (this.activity.audioService.getState() == PlaybackState.Stopped) &&
						 (this.activity.statusText != null) &&
						 !this.activity.statusText.equals(activity.getString(R.string.no_track)))
					nowPlayingText = "";
				this.activity.setTrackTitle(nowPlayingText);
			}
			else if (!"com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action)
				 &&  "com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action))
			{
				// TRACK_CHANGED is excluded first, so only ERROR reaches here and a track change
				// does nothing.
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					this.activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
	
}
