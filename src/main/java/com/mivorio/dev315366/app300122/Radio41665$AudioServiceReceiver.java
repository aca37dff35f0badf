/*
 * Updates the radio screen from AudioService broadcasts about state, position, now-playing text,
 * track changes and errors, and acts only while the service holds the activity's playlist. It
 * writes directly into the activity's package-private views and fields (seekBar, progressTicker,
 * currentTimeView, statusText) and calls its setTrackTitle, updatePlayButtons and updateProgress
 * methods. The activity registers it in onStart and unregisters it in onStop, so the screen gets
 * no updates while it is stopped.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

///////////////////////////////////////////////////////////////////////
// Broadcast receiver when audio player state changes
///////////////////////////////////////////////////////////////////////
public class Radio41665$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity this receiver updates, fixed at construction.
     */
    final Radio41665 activity;

    public Radio41665$AudioServiceReceiver(Radio41665 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast from a service that is playing some other playlist is ignored.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);
                // The state name must be a PlaybackState constant: a missing extra makes valueOf
                // throw NullPointerException, and an unknown name makes it throw
                // IllegalArgumentException.
                PlaybackState state = PlaybackState.valueOf(stateString);
                switch (state) {
                    // Preparing takes the title from the service, shows the pause button and a
                    // steady time, and resets the position to 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // onStop clears seekBar, so it is looked up again here before it is reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayButtons(false);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked unless it already reads no_track.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.updateProgress();
                        activity.updatePlayButtons(true);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Starts the ticker, so the current time blinks.
                    case Paused:
                        activity.updatePlayButtons(false);
                        if (activity.progressTicker != null) {
                            activity.progressTicker.startBlinking();
                        }
                        break;
                }
                // The list is redrawn after every handled state change.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action)) {
                // The position goes to the seek bar when one is known, and it always goes to the
                // time text through TimeFormatter.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. Non-empty text is replaced by blank when the
                // service is stopped and the title is not already no_track; for example, the text
                // Song arriving while stopped, with the title Old, leaves an empty title.
                if (title == null || title.length() == 0) {
                    title = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    title = "";
                }
                activity.setTrackTitle(title);
            } else if ("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing special
            } else if ("com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action)) {
                // A non-null error message replaces the title; a null message changes nothing.
                String error = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
