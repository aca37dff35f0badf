/*
 * Mirrors the audio service's broadcasts onto the radio activity's title, time text, seek bar,
 * buttons and list. It acts only while the service is playing this activity's playlist and ignores
 * every broadcast otherwise. State changes update the play and pause buttons, the position display
 * and the blink ticker, then redraw the list so the row markers follow. Position, now-playing text
 * and error broadcasts each update a single view.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio41668$AudioServiceReceiver extends BroadcastReceiver {
	
	final Radio41668 activity;
	
	public Radio41668$AudioServiceReceiver(Radio41668 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checked first, so broadcasts about a playlist this screen is not showing leave it
		// untouched.
		boolean isPlaying = activity.isPlayingFromPlaylist();
		if (isPlaying) {
		
			if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);
				if (stateName == null) {
					return;
				}
				PlaybackState state;
				// valueOf throws for a state name it does not know, and such a broadcast is then
				// dropped instead of applied.
				try {
					state = PlaybackState.valueOf(stateName);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (state) {
					// Preparing resets the shown position to zero and shows the pause button. It
					// also stops any blinking left over from a pause.
					case Preparing: {
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayButtons(true);
						if (activity.seekUpdater != null && activity.timeCurrentView != null) {
							activity.seekUpdater.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					}
					case Stopped: {
						// onStop clears seekBar, so it is looked up again here before being reset.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayButtons(false);
						if (activity.seekUpdater != null && activity.timeCurrentView != null) {
							activity.seekUpdater.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}

						// Clear now playing text
						if (activity.statusText != null) {
							// The title is blanked unless it already reads no_track, so that
							// message stays visible after a stop.
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
						}					
						break;
					}
					case Playing: {
						activity.updateNowPlaying();
						activity.updatePlayButtons(true);
						if (activity.seekUpdater != null && activity.timeCurrentView != null) {
							activity.seekUpdater.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					}
					// Pausing starts the seek ticker, so the position blinks.
					case Paused: {
						activity.updatePlayButtons(false);
						if (activity.seekUpdater != null) {
							activity.seekUpdater.startBlinking();
						}
						break;
					}
				}
				// Redrawn after any recognised state, so the list rows reflect the new playback
				// state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar only the time text is updated. SEEK_POSITION reads as 0 when
				// the extra is absent.
				if (activity.seekBar != null) {
					int seekPos = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPos);
					activity.setTimeText(TimeFormatter.format(seekPos));
				} else {
					int seekPos = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(seekPos));
				}
			} else if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
				
				// A missing or empty text shows no_track. A stopped service gets an empty title
				// unless no_track is already on screen.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					// Clear now playing text
					if (activity.statusText != null) {
						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}											
				}
				
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action)) {
				// A missing message leaves the current title in place.
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
