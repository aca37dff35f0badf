/*
 * Turns playback broadcasts from the audio service into updates on a Radio41676 screen.
 * STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR each change some of the
 * title, time text, seek bar, play/pause buttons and blink ticker, using the activity's
 * package-visible fields and methods. Every broadcast is checked against isPlayingThisPlaylist
 * when it arrives, and one about another playlist leaves the screen unchanged. The activity passes
 * itself to the constructor and registers the receiver in onStart.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio41676$AudioServiceReceiver extends BroadcastReceiver {
    final Radio41676 activity;

    public Radio41676$AudioServiceReceiver(Radio41676 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked once per broadcast. With no bound service, or with a service playlist that
        // differs from the activity's, no branch below runs.
        boolean playingThis = activity.isPlayingThisPlaylist();
        if (playingThis) {
            if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent
                        .getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);

                // valueOf throws IllegalArgumentException when the STATE text names no
                // PlaybackState constant, and NullPointerException when the extra is missing.
                PlaybackState newState = PlaybackState.valueOf(stateText);
                switch (newState) {
                    // A track is being prepared. The title comes straight from the service, the
                    // pause button shows, and the seek bar and time go back to the start before
                    // any position arrives.
                    case Preparing:
                        if (activity.audioService != null) {
                            String trackTitle;
                            trackTitle = activity.audioService.getNowPlayingText();
                            activity.setTrackTitle(trackTitle);
                        }
                        activity.updatePlayPauseButtons(true);
                        // Only Paused starts the ticker. Every other state stops it and sets the
                        // time view VISIBLE, so the time text stays shown outside a pause.
                        if (activity.progressTicker != null && activity.timeCurrentView != null) {
                            activity.progressTicker.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Playing:
                        // updateNowPlaying refreshes the duration and position and schedules the
                        // next progress tick.
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null && activity.timeCurrentView != null) {
                            activity.progressTicker.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Stopped:
                        // onStop clears seekBar, so it is looked up again here before being reset.
                        // The Preparing case only resets a seek bar that is already cached.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null && activity.timeCurrentView != null) {
                            activity.progressTicker.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when it shows something other than the
                        // no_track text, so a no_track placeholder stays after a stop.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity
                                .getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Paused:
                        // Paused leaves the seek bar and time text where they were and only swaps
                        // the buttons and starts blinking.
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null) {
                            activity.progressTicker.startBlinking();
                        }
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change so rows can show the new state. The
                // cast expects a BaseAdapter, which PlaylistAdapter is used as elsewhere.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION defaults to 0. The seek bar moves only when it is already cached,
                // while the time text is updated in both branches.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION",
                            0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent
                        .getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows no_track. A real text is blanked when the service
                // is stopped and the current title is not no_track, which matches how the Stopped
                // case clears the title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity
                        .getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action)) {
                // A missing ERROR_MESSAGE extra leaves the current title in place.
                String error = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
