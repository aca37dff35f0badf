/*
 * Turns playback broadcasts from the audio service into updates on the Radio41662 screen, but only
 * while the service is playing the same playlist the screen shows. It branches on the intent
 * action. State changes switch the play and pause buttons, the blinking position ticker and the
 * progress bar. Position broadcasts move the seek bar and time text, now-playing text and error
 * broadcasts replace the track title, and track changes are ignored. All work goes through the
 * radio reference given to the constructor, whose fields and methods it reads and writes directly.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio41662$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views, status text and service reference are updated; onReceive
     * dereferences it without a null check, so it must be set before the receiver is registered.
     */
    final Radio41662 radio;

    public Radio41662$AudioServiceReceiver(Radio41662 radio) {
        super();
        this.radio = radio;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are dropped entirely while the service plays another playlist, so this
        // screen's buttons, title and progress stay as they were.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);
                // The STATE extra carries the name of a PlaybackState constant, and Enum.valueOf
                // turns it back into the enum; for example "Paused" selects the Paused case.
                switch (PlaybackState.valueOf(state)) {
                    // Preparing shows the pause button with a zeroed, non-blinking position, and
                    // the title comes from the service when one is bound.
                    case Preparing: {
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.stopPositionTicker();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    }
                    // Stopped clears the title only when it holds something other than the
                    // no-track text, so that placeholder stays visible; a null title is left
                    // alone.
                    case Stopped:
                        radio.resetProgress();
                        radio.updatePlayPauseButtons(false);
                        radio.stopPositionTicker();
                        if (radio.statusText != null
                                && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    // Playing refreshes the title, seek range and time from the service, which
                    // also queues the one-second position updater, and then stops any blinking
                    // left from a pause.
                    case Playing:
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        radio.stopPositionTicker();
                        break;
                    // Paused starts the ticker, which keeps the time text blinking until a later
                    // state change calls stopPositionTicker.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        radio.startPositionTicker();
                        break;
                    default:
                        break;
                }
                // After every state change the list rows are redrawn, so they pick up the
                // playlist's new state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action)) {
                    if (radio.seekBar != null) {
                        // The position defaults to 0 when the extra is absent. The same number
                        // sets the seek bar progress and, formatted by TimeFormatter, the time
                        // text.
                        int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(position);
                        radio.setTimeText(TimeFormatter.format(position));
                    } else {
                        // Without a cached seek bar only the time text changes; resetProgress and
                        // updatePlaybackUi look the bar up again later.
                        int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                        radio.setTimeText(TimeFormatter.format(position));
                    }
                } else {
                    if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                        String nowPlayingText = intent.getStringExtra(
                                "com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
                        // Example: an empty or missing text shows the no-track string. A real
                        // title that arrives while the service reports Stopped, and while the
                        // screen shows something other than the no-track text, becomes an empty
                        // title.
                        if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                            nowPlayingText = radio.getString(R.string.no_track);
                        } else {
                            if (radio.audioService != null) {
                                PlaybackState playbackState = radio.audioService.getState();
                                if ((playbackState == PlaybackState.Stopped) && (radio.statusText != null)
                                        && (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
                                    nowPlayingText = "";
                                }
                            }
                        }
                        radio.setTrackTitle(nowPlayingText);
                    } else {
                        if ("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action)) {
                            // Track changes need no handling here.
                        } else {
                            if ("com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action)) {
                                String errorMessage = intent.getStringExtra(
                                        "com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
                                // A null message leaves the current title unchanged.
                                if (errorMessage != null) {
                                    radio.setTrackTitle(errorMessage);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
