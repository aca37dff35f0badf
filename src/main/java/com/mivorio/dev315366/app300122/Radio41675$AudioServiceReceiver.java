/*
 * Relays the audio service's broadcasts to the owning Radio41675 screen. onReceive reads the
 * action, and it acts only while the service is playing the same playlist as the activity. A state
 * change sets the play/pause buttons, the seek bar, the blinking time and the title, then makes
 * the list redraw its rows. Position, now-playing text and error broadcasts update only the time
 * label or the title. The activity creates this receiver in onStart and unregisters it in onStop,
 * so it runs only while the activity is started.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio41675$AudioServiceReceiver extends BroadcastReceiver {
    
    // The owning activity
    final Radio41675 radio;

    /**
     * Holds the activity that is passed in. Every branch of onReceive reads or writes that
     * activity's fields and helpers, so it must not be null.
     */
    public Radio41675$AudioServiceReceiver(Radio41675 outer) {
        radio = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;

        action = intent.getAction();
        // Broadcasts that arrive while the service is on another playlist, or is unbound, are
        // dropped whole. Because of this, another screen that shares the service never changes
        // this screen's buttons, time or title.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);

                // The STATE extra must hold the exact name of a PlaybackState constant.
                // Enum.valueOf throws if that name is missing or unknown.
                switch (PlaybackState.valueOf(state)) {
                    case Stopped:
                        radio.resetProgress();
                        radio.updatePlayButtons(false);
                        radio.stopTimeBlinking();
                        // A stop clears the title unless the title already shows the "no track"
                        // text, so that placeholder stays visible after stopping.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;

                    case Preparing:
                        // A new track is being prepared. The title is taken straight from the
                        // bound service, the seek bar and time go back to 0:00, and the pause
                        // button is shown.
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayButtons(true);
                        radio.stopTimeBlinking();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        break;

                    case Playing:
                        // When playback is running, refreshPlaybackUi sets the seek bar maximum
                        // and the time, and it schedules the once-a-second progress updates.
                        radio.refreshPlaybackUi();
                        radio.updatePlayButtons(true);
                        radio.stopTimeBlinking();
                        break;

                    case Paused:
                        radio.updatePlayButtons(false);
                        // While paused, the time label blinks. Every other state calls
                        // stopTimeBlinking first, so the label is made visible again.
                        radio.startTimeBlinking();
                        break;

                    default:
                        break;
                }

                // How each row looks depends on the playback state. notifyDataSetChanged makes the
                // list rebuild its row views so the active track's row is up to date.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing SEEK_POSITION extra counts as 0. If the seek bar has not been looked
                // up yet, only the time label changes.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    radio.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
                // Empty or missing text is replaced by the "no track" string. If the text is real
                // but the service reports Stopped and the title shows something other than that
                // placeholder, the title is blanked. This keeps a stopped player from showing a
                // stale track name.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = radio.getString(R.string.no_track);
                } else if (radio.audioService != null) {
                    if (radio.audioService.getState() == PlaybackState.Stopped) {
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                radio.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes.
            } else if ("com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
                // An error broadcast with no message leaves the current title as it is.
                if (errorMsg != null) {
                    radio.setTrackTitle(errorMsg);
                }
            }
        }
    }
}
