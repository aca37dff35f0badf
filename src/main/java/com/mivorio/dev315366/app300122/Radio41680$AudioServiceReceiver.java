/*
 * Mirrors the audio service's broadcasts onto the activity's player views. onReceive first checks
 * that the service is playing the activity's own playlist, and it drops every broadcast when that
 * is not so. A state change resets or updates the seek bar, time text, play and pause buttons,
 * blinking timer and title, then redraws the list. A position change moves the seek bar and time,
 * a now-playing text change sets the title, and an error sets the title to its message. The
 * receiver reads and writes the activity's package-visible fields directly, and these fields may
 * still be null, so each view use is guarded.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio41680$AudioServiceReceiver extends BroadcastReceiver
{

	/**
	 * Activity whose views and service reference this receiver updates; set once by the
	 * constructor.
	 */
	final Radio41680 activity;

	public Radio41680$AudioServiceReceiver(Radio41680 activityThis)
	{
		super();
		activity = activityThis;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
        String action = intent.getAction();
        // Broadcasts from a service playing some other playlist are ignored, so this screen never
        // shows another list's state.
        if (activity.isPlayingThisPlaylist()) {
            PlaybackState playbackState;
            int position;
            String message;
            if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action)) {
                // Enum valueOf throws when the STATE extra is missing or is not a PlaybackState
                // name.
                playbackState = PlaybackState.valueOf(intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE"));
                position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);

                switch (playbackState) {
                    case Stopped:
                        // On Stopped the seek bar is looked up if the activity has not cached it
                        // yet, so it resets even before updateNowPlaying has run.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            if (activity.timeCurrentView !=  null) {
                                // Blinking is stopped and the time text is forced visible, because
                                // a blink started in the Paused case may have left it hidden.
                                activity.progressTimer.stopBlinking();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is cleared unless it already shows the no_track text, so a "no
                        // track" message survives a stop.
                        if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (activity.audioService != null) {
                            // While preparing, the title comes straight from the service and the
                            // time restarts at 0:00 for the incoming track.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null) {
                            if (activity.timeCurrentView != null) {
                                activity.progressTimer.stopBlinking();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Playing:
                        // updateNowPlaying sets the seek bar range and the time, and it schedules
                        // the progress updater while playing.
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null) {
                            if (activity.timeCurrentView != null) {
                                activity.progressTimer.stopBlinking();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            // Paused keeps the current time and makes it blink instead of
                            // resetting it.
                            activity.progressTimer.startBlinking();
                        }
                        break;
                    default:
                        break;
                }
                // Every handled state change redraws the list, so rows built from playback state
                // are refreshed.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position goes to the seek bar as progress, against the maximum that
                    // updateNowPlaying sets from the service's duration, and as formatted time
                    // text.
                    position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                message = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows no_track. Non-empty text is blanked when the service
                // is stopped and the title is not already no_track, in the same way as the Stopped
                // case above.
                if (message ==  null || message.length() == 0) {
                    message = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() ==  PlaybackState.Stopped
                        && activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                    message = "";
                }
                activity.setTrackTitle(message);
            } else if ("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action)) {
                // A track change needs no update here.
            } else if ("com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action)) {
                message = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
                // A null error message leaves the title as it is.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
	}
}
