/*
 * Turns audio service broadcasts into updates of the Radio41677 screen: play/pause buttons,
 * elapsed time, seek bar, track title and list redraws. Every broadcast is dropped unless the
 * service is playing the activity's own playlist, so events from another playlist never touch this
 * screen. STATE_CHANGED maps the named PlaybackState to button, blinking and title changes and
 * then redraws the list. POSITION_CHANGED moves the seek bar and time text.
 * NOW_PLAYING_TEXT_CHANGED and ERROR replace the title text. The receiver only calls
 * package-private methods and fields of the activity it was built with.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio41677$AudioServiceReceiver extends BroadcastReceiver {
    final Radio41677 activity;

    public Radio41677$AudioServiceReceiver(Radio41677 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This gate covers all actions, including ERROR, so an error from a service playing
        // another playlist is not shown here.
        if(activity.isServicePlayingPlaylist()) {
            if("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException when the STATE extra is missing or is
                // not a PlaybackState constant name.
                PlaybackState state = PlaybackState.valueOf(stateText);
                switch(state) {
                    // A paused track keeps its position, so the elapsed time blinks instead of
                    // being reset.
                    case Paused: 
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeBlinking();
                        break;
                    // A new track is being prepared, so progress restarts at 0:00 and the title is
                    // read straight from the service when it is bound.
                    case Preparing:
                        String trackTitle;
                        if(activity.audioService != null) {
                            trackTitle = activity.audioService.getTrackTitle();
                            activity.setTrackTitle(trackTitle);
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlinking();
                        if(activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlinking();
                        break;
                    // After a stop the title is cleared, unless it already shows the no_track
                    // text.
                    case Stopped:
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlinking();
                        if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change so the rows can reflect the new
                // playback state.
                BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
                if(baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action)) {
                String timeText;
                // With or without a seek bar, the position extra (0 if missing) is also formatted
                // into the time text.
                if(activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    timeText = TimeFormatter.format(position);
                    activity.setTimeText(timeText);
                }
                else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    timeText = TimeFormatter.format(position);
                    activity.setTimeText(timeText);
                }
            }
            else if("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
                // Empty or missing text falls back to the no_track string. Text arriving while the
                // service is stopped blanks the title instead, unless the title already shows
                // no_track.
                if(nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            }
            else if("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            }
            else if("com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action)) {
                // The error message replaces the track title; a missing message leaves the title
                // unchanged.
                String message = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
                if(message != null) {
                    String toastText = message;
                    activity.setTrackTitle(toastText);
                }
            }
        }
    }
}
