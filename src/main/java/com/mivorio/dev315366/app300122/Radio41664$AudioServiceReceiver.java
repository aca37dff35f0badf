/*
 * Turns audio service broadcasts into screen updates for a Radio41664 activity, and only while the
 * service is playing that activity's own playlist. A STATE_CHANGED intent carries a PlaybackState
 * name that decides how the title, play and pause buttons, seek bar and blinking time are set,
 * after which the list redraws. POSITION_CHANGED moves the seek bar and elapsed time,
 * NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message. The activity registers
 * this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver for handling audio service broadcasts.
 */
public class Radio41664$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose views and service reference every branch reads and updates; it is set
     * once in the constructor.
     */
    final Radio41664 activity;

    public Radio41664$AudioServiceReceiver(Radio41664 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Maps the state extra to the enum, giving null for a missing or unknown name so onReceive can
     * drop the broadcast instead of throwing.
     */
    private static PlaybackState parseState(String name) {
        if (name == null) {
            return null;
        }
        try {
            return PlaybackState.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts are ignored while the service is unset or playing another playlist, so
        // another screen's playback leaves these controls alone.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);

                PlaybackState state = parseState(stateStr);
                if (state == null) {
                    return;
                }

                switch (state) {
                    // Preparing means a track is starting, so the title comes from the service,
                    // the pause button shows and the time restarts at 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlinking();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setElapsedTime("0:00");
                        break;

                    // Stopped resets the seek bar to 0 and shows the play button.
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlinking();
                        // Clear the status text unless it already shows 'no track'
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlinking();
                        break;

                    // Paused keeps the position but makes the elapsed time blink.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeBlinking();
                        break;

                    default:
                        break;
                }

                // Redraws the rows so the list reflects the new state of the current track.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position goes straight into the seek bar, whose maximum updatePlaybackUi
                    // sets from the service's duration, so both use the same units.
                    int dur = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(dur);
                    activity.setElapsedTime(TimeFormatter.format(dur));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);

                    activity.setElapsedTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
                // An empty or null text becomes the no_track string; a real text is blanked while
                // the service is stopped and the screen is not already showing no_track, matching
                // the Stopped case.
                if (trackTitle != null && trackTitle.length() != 0) {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                } else {
                    trackTitle = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(trackTitle);
            } else if (!"com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch; TRACK_CHANGED makes the condition false and so
                // changes nothing.
                String errMessage = intent.
                        getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");

                // A null message leaves the current title in place.
                if (errMessage != null) {
                    activity.setTrackTitle(errMessage);
                }
            }
        }
    }
}
