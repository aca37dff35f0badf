/*
 * Turns playback broadcasts from the audio service into updates on the Radio41660 screen. State
 * changes set the play/pause buttons, reset the elapsed-time label or make it blink, and redraw
 * the list. Position ticks move the seek bar and the time label. Now-playing text and error
 * messages replace the track title. A broadcast has an effect only when the activity's playlist is
 * the one the service is playing, so a screen showing another playlist never mirrors that player.
 * The receiver keeps no state of its own and works directly on the activity's package-visible
 * fields.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio41660$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Set once by the constructor. The activity registers this receiver in onStart and unregisters
	 * it in onStop, so the views and fields reached through this reference are only touched
	 * between those calls.
	 */
	final Radio41660 activity;

	public Radio41660$AudioServiceReceiver(Radio41660 radio41660) {
		super();

		activity = radio41660;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This check comes before any action test. isPlayingHere is false when the service or the
        // playlist is null, or when the service is playing a different playlist, and then every
        // action is dropped.
        boolean playingHere = activity.isPlayingHere();
        if (playingHere) {
            if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlaybackState constant, and NullPointerException when the STATE extra is
                // missing.
                switch (PlaybackState.valueOf(state)) {
                    // A track is loading. The title is taken from the service, the pause button is
                    // shown, any pause blinking stops so the time label stays visible, and the
                    // shown position goes back to 0:00.
                    case Preparing : {
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if ((activity.autoHideController != null) && (activity.timeCurrentView != null)) {
                            activity.autoHideController.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped : {
                        // onStop sets seekBar to null, so a Stopped broadcast can arrive before
                        // anything has looked it up again; it is fetched from the layout here.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if ((activity.autoHideController != null) && (activity.timeCurrentView != null)) {
                            activity.autoHideController.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared unless it already shows the no-track message. After
                        // a stop the title is therefore either empty or that message, never a
                        // stale track name.
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing : {
                        // updateNowPlaying sets the seek bar maximum and the current position, and
                        // restarts the one-second position updater while the service plays.
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if ((activity.autoHideController != null) && (activity.timeCurrentView != null)) {
                            activity.autoHideController.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // Paused leaves the last position on screen and starts the time label blinking
                    // through the auto-hide controller; the other three handled states stop the
                    // blinking.
                    case Paused : {
                        activity.updatePlayPauseButtons(false);
                        if (activity.autoHideController != null) {
                            activity.autoHideController.startBlinking();
                        }
                        break;
                    }
                    default : {
                        break;
                    }
                }
                // Runs after every STATE_CHANGED broadcast, including states that fall to default,
                // so each row is rebound against the playlist's new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position extra defaults to 0 when absent. The same value becomes the
                    // seek bar progress and the formatted time, so it must use the same scale as
                    // the maximum that updateNowPlaying takes from getDuration.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track message. Otherwise, if the service is
                // stopped and the title already holds something other than that message, the title
                // is blanked, which matches the Stopped branch above.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (
                        (activity.audioService != null) &&
                        (activity.audioService.getState() == PlaybackState.Stopped) &&
                        (activity.statusText != null) &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))
                ) {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title as it is.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
	}
}
