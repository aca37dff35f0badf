package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Registered in onStart for state, now-playing text, position, track and error broadcasts, and
 * unregistered in onStop. It updates the now-playing controls of the radio screen.
 */
public class Radio41669$AudioServiceReceiver extends BroadcastReceiver {

    final Radio41669 radio;

    public Radio41669$AudioServiceReceiver(Radio41669 radio) {
        super();
        this.radio = radio;
    }

    /**
     * This method is called when the BroadcastReceiver is receiving an Intent
     * broadcast.  During this time you can use the other methods on
     * BroadcastReceiver to view/modify the current result values.  This method
     * is always called within the main thread of its process, unless you
     * explicitly asked for it to be scheduled on a different thread using
     * {@link android.content.Context#registerReceiver(android.content.BroadcastReceiver,
     * android.content.IntentFilter, String, android.os.Handler)}. When it runs
     * on the main thread you should
     * never perform long-running operations in it (there is a timeout of
     * 10 seconds that the system allows before considering the receiver to
     * be blocked and a candidate to be killed). You cannot launch a popup dialog
     * in your implementation of onReceive().
     *
     * <p><b>If this BroadcastReceiver was launched through a &lt;receiver&gt; tag,
     * then the object is no longer alive after returning from this
     * function.</b>  This means you should not perform any operations that
     * return a result to you asynchronously -- in particular, for interacting
     * with services, you should use
     * {@link android.content.Context#startService(android.content.Intent)} instead of
     * {@link android.content.Context#bindService(android.content.Intent, android.content.ServiceConnection, int)}.
     * If you wish to interact with a service that is already running, you can use
     * {@link #peekService}.
     *
     * <p>The Intent filters used in {@link android.content.Context#registerReceiver}
     * and in application manifests are <em>not</em> guaranteed to be exclusive. They
     * are hints to the operating system about how to find suitable recipients. It is
     * possible for senders to force delivery to specific recipients, bypassing filter
     * resolution.  For this reason, {@link #onReceive(Context, Intent) onReceive()}
     * implementations should respond only to known actions, ignoring any unexpected
     * Intents that they may receive.
     *
     * @param context The Context in which the receiver is running.
     * @param intent  The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is ignored unless the service is playing this activity's playlist, so
        // playback of another list leaves this screen as it is.
        boolean handlePlaylist = radio.isPlayingPlaylist();
        if (handlePlaylist) {
            if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateText = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown state name, so the sender must always
                // include a valid name.
                PlaybackState playerState = PlaybackState.valueOf(playerStateText);
                switch (playerState) {
                    case Playing: {
                        Radio41669.showsDuration();
                        Radio41669.showsPosition();
                        radio.updateNowPlaying();
                        radio.updatePlayButtons(true);
                        radio.stopTimeBlink();
                        break;
                    }
                    case Paused: {
                        radio.updatePlayButtons(false);
                        radio.startTimeBlink();
                        break;
                    }
                    // Resets the display to "0:00" and shows the pause button before playback
                    // actually starts.
                    case Preparing: {
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayButtons(true);
                        radio.stopTimeBlink();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        radio.resetPosition();
                        radio.updatePlayButtons(false);
                        radio.stopTimeBlink();
                        // Clears the title when playback stops, unless it already shows the
                        // no_track placeholder.
                        if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Redraws the rows so the playing-row indicator follows the new state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is null after onStop clears it; the time text is still updated in
                // that case.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    String frameStr = Radio41669.formatTime(position);
                    radio.setTimeText(frameStr);
                } else {
                    Radio41669.showsPosition();
                    int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    String frameStr = Radio41669.formatTime(position);
                    radio.setTimeText(frameStr);
                }
            } else if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio41669.showsNowPlayingText();
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Non-empty text that arrives while the service is
                // stopped blanks the title, unless the title is the no_track placeholder.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = radio.getString(R.string.no_track);
                } else {
                    if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped)
                            && (radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                radio.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action)) {
                // No action required
            } else if ("com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
