/*
 * Receives playback broadcasts from the audio service and mirrors them onto the Radio41672
 * activity given to the constructor, writing its package-visible fields and calling its UI
 * helpers. Nothing happens unless the service holds the activity's own playlist, as reported by
 * isPlayingThisPlaylist. STATE_CHANGED resets or restores the seek bar, elapsed time, play/pause
 * buttons and blinking clock for each state and then redraws the list. POSITION_CHANGED moves the
 * seek bar and time, and NOW_PLAYING_TEXT_CHANGED and ERROR set the title line. The activity
 * registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public
class Radio41672$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity reference is held for as long as the receiver lives, which is the span between
     * the activity's onStart and onStop.
     */
    public Radio41672$AudioServiceReceiver(Radio41672 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every action is ignored while the service is unbound or holds a different playlist,
        // because isPlayingThisPlaylist returns false in both cases.
        boolean isMyLittlePlaylist = radio.isPlayingThisPlaylist();
        if (isMyLittlePlaylist) {
            if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action)) {
                String strPlaybackState = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the STATE extra is missing or is not a PlaybackState
                // name, so every STATE_CHANGED sender must include a valid state.
                switch (PlaybackState.valueOf(strPlaybackState)) {
                    case Stopped:
                        // The activity drops its seekBar reference in onStop, so the view is
                        // looked up again here before it is zeroed.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setElapsedTime("0:00");
                        radio.updatePlayButtons(false);
                        // The blinking is stopped and the elapsed-time view is forced visible;
                        // both the timer and the view must exist for either step to run.
                        if (radio.listeningTimer != null && radio.timeCurrentView != null) {
                            radio.listeningTimer.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // Clears the title unless it already shows the no_track message, so a
                        // station name or error text is not left behind after a stop.
                        if (radio.statusText != null && (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    // Paused leaves the seek bar and time where they are, swaps in the play button
                    // and starts the clock blinking.
                    case Paused:
                        radio.updatePlayButtons(false);
                        if (radio.listeningTimer != null) {
                            radio.listeningTimer.startBlinking();
                        }
                        break;
                    // While preparing, the title comes from the service's now-playing text, the
                    // pause button shows and the position is reset to 0:00 for the new track.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayButtons(true);
                        if (radio.listeningTimer != null && radio.timeCurrentView != null) {
                            radio.listeningTimer.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setElapsedTime("0:00");
                        break;
                    case Playing:
                        // updatePlaybackUi refreshes duration and position and schedules the
                        // once-a-second progress updater; the button update after it then forces
                        // the playing layout.
                        radio.updatePlaybackUi();
                        radio.updatePlayButtons(true);
                        if (radio.listeningTimer != null && radio.timeCurrentView != null) {
                            radio.listeningTimer.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change so that its rows are rebuilt
                // against the new playback state.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action)) {
                    // The elapsed time is shown even without a seek bar; TimeFormatter formats the
                    // same value that goes into the seek bar's progress.
                    if (radio.seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(seekPosition);
                        String elapsedTime = TimeFormatter.format(seekPosition);
                        radio.setElapsedTime(elapsedTime);
                    }
                    else {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                        String elapsedTime = TimeFormatter.format(seekPosition);
                        radio.setElapsedTime(elapsedTime);
                    }
                }
                else {
                    if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                        String text = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
                        // A null or empty text is replaced by the no_track message.
                        if (text != null && text.length() != 0) {
                            //Clear a status message once the stream has stopped, but leave the No Track message alone.
                            if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
                                text = "";
                            }
                        }
                        else {
                            text = radio.getString(R.string.no_track);
                        }
                        radio.setTrackTitle(text);
                    }
                    else if (!("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action))) {
                        // Only TRACK_CHANGED is excluded from this branch; it is in the activity's
                        // filter but changes nothing here. An ERROR without a message leaves the
                        // title unchanged.
                        if ("com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action)) {
                            String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
                            if (errorMessage != null) {
                                radio.setTrackTitle(errorMessage);
                            }
                        }
                    }
                }
            }
        }
    }

    final Radio41672 radio;
}
