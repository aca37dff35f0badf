/*
 * Turns broadcasts from the audio service into updates on the owning Radio41673 screen. The
 * constructor stores the activity. onReceive acts only while the activity's playlist is the one
 * the service holds. It then routes state changes, position ticks, now-playing text and error
 * messages to the activity's views and helpers. State names arrive as strings, and parseState
 * turns them into PlaybackState, giving null for a missing or unknown name so that broadcast is
 * dropped. The receiver reads and writes activity fields such as seekBar, progressTicker and
 * currentTimeView directly. A receiver registered with registerReceiver and no handler runs on the
 * main thread, where the activity also touches these fields.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio41673$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The owning activity. Every branch below reads or changes its fields, and the constructor is
     * the only place this is set.
     */
    final Radio41673 activity;

    public Radio41673$AudioServiceReceiver(Radio41673 owner) {
        activity = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts are ignored unless the service's playlist is this screen's playlist, so
        // playback of another list does not move this seek bar or change this title.
        if (activity.isPlaylistActive()) {
            if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);

                // parseState gives null for a null name or for one with no matching PlaybackState
                // constant, and the whole broadcast, including the list redraw, is then skipped.
                PlaybackState statusFlag = parseState(stateName);
                if (statusFlag == null) {
                    return;
                }

                switch (statusFlag) {
                    // Playing refreshes title, duration and position through refreshPlaybackUi and
                    // shows the pause button. It also stops the blinking of the elapsed time.
                    case Playing:
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);

                        if (activity.progressTicker != null
                                && activity.currentTimeView != null) {
                            // Visibility is set explicitly after the blink stops, whatever state
                            // the blink left the time view in. Both ticker and view must exist for
                            // either step to run.
                            activity.progressTicker.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        break;
                    // Paused shows the play button and starts blinking the elapsed time. The time
                    // text itself is left at its last value.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null) {
                            activity.progressTicker.startBlinking();
                        }

                        break;
                    // Preparing takes the new title from the service and shows pause as if
                    // playing. It also resets the seek bar and the time label to zero before any
                    // position broadcast arrives.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressTicker.stopBlinking();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // onStop clears seekBar, so it is looked up again here before it is reset
                        // to zero.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);

                        if (activity.progressTicker != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressTicker.stopBlinking();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        // The title is blanked only when it holds something other than the
                        // no_track text, so a no_track message stays visible after a stop.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }

                        break;
                    default:
                        break;
                }

                // Reached after every parsed state, including ones the switch ignores, so list
                // rows are redrawn for each state broadcast.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when absent. It drives both the seek bar
                // progress and the time label; without a seek bar only the label is updated.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows no_track. Otherwise, if the service is stopped and
                // the title currently shows something other than no_track, the title is blanked
                // instead of showing the new text.
                if (statusText == null || statusText.length() == 0) {
                    statusText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    statusText = "";
                }

                activity.setTrackTitle(statusText);
            } else if ("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action)) {
                // track changes need no handling here
            } else if ("com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action)) {
                // Only a non-null message replaces the title. An error broadcast without a message
                // leaves the title as it is.
                String message = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Maps a state name to its PlaybackState constant. valueOf matches case-sensitively and throws
     * IllegalArgumentException on an unknown name; that is caught and turned into null, the same
     * result as a null name.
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
}
