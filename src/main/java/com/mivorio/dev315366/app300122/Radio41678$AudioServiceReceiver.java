/*
 * Keeps the Radio41678 playback controls in step with audio service broadcasts, and acts only
 * while the service's playlist is the activity's playlist. A STATE_CHANGED broadcast is switched
 * on the PlaybackState named in its STATE extra. It sets the play/pause buttons, seek bar, time
 * text, time blinking and title, then redraws the list. POSITION_CHANGED moves the seek bar and
 * time, NOW_PLAYING_TEXT_CHANGED and ERROR set the title, and TRACK_CHANGED has no effect. The
 * activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio41678$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose views and fields each branch reads and writes; set once by the constructor.
     */
    final Radio41678 activity;

    public Radio41678$AudioServiceReceiver(final Radio41678 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Broadcasts from playback of another playlist are ignored, so they cannot change this
        // screen's buttons, seek bar or title.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action)) {
                final String string = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);
                // A missing STATE extra makes valueOf throw NullPointerException and an unknown
                // name throws IllegalArgumentException; neither is caught here.
                switch (PlaybackState.valueOf(string)) {
                    case Preparing: {
                        // Preparing a new track: the title is taken from the service, the pause
                        // button shows, and the seek bar and time restart at zero.
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.loadingAnimator != null && this.activity.currentTimeView != null) {
                            // Blinking started while paused is stopped and the time view is set to
                            // VISIBLE (0).
                            this.activity.loadingAnimator.stopBlinking();
                            this.activity.currentTimeView.setVisibility(0);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        // onStop clears the activity's seekBar field, so a Stopped broadcast looks
                        // the view up again before resetting it to zero.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.loadingAnimator != null && this.activity.currentTimeView != null) {
                            this.activity.loadingAnimator.stopBlinking();
                            this.activity.currentTimeView.setVisibility(0);
                        }
                        // Any title other than the no-track string is cleared on stop; the
                        // no-track string itself stays.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        // refreshPlaybackUi sets the seek bar range and current time from the
                        // service and starts the once-a-second position updater.
                        this.activity.refreshPlaybackUi();
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.loadingAnimator != null && this.activity.currentTimeView != null) {
                            this.activity.loadingAnimator.stopBlinking();
                            this.activity.currentTimeView.setVisibility(0);
                        }
                        break;
                    }
                    case Paused: {
                        this.activity.updatePlayPauseButtons(false);
                        // Paused shows the play button and makes the time blink; the Preparing,
                        // Stopped and Playing branches stop the blinking again.
                        if (this.activity.loadingAnimator != null) {
                            this.activity.loadingAnimator.startBlinking();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The list is redrawn after every state change, whichever branch ran.
                final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // Example: a SEEK_POSITION of 0, also the default when the extra is missing,
                    // sets progress 0 and the time text TimeFormatter gives for 0.
                    final int intExtra = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(intExtra);
                    this.activity.setCurrentTimeText(TimeFormatter.format(intExtra));
                }
                else {
                    // Without a seek bar only the time text is updated.
                    final Radio41678 activity = this.activity;
                    final int intExtra2 = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    this.activity.setCurrentTimeText(TimeFormatter.format(intExtra2));
                }
            }
            else if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                final Radio41678 activity2 = this.activity;
                String trackTitle = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no-track string. Non-empty text is blanked
                // when the service is Stopped and the title is not already the no-track string,
                // matching the Stopped branch above.
                if (trackTitle != null && trackTitle.length() != 0) {
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                }
                else {
                    trackTitle = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(trackTitle);
            }
            else if ("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action)) {}
            else if ("com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action)) {
                final String trackTitle = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
                // An ERROR broadcast without a message leaves the title as it was.
                if (trackTitle != null) {
                    this.activity.setTrackTitle(trackTitle);
                }
            }
        }
    }
}
