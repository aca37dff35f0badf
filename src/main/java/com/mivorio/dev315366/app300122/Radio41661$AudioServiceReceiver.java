/*
 * Mirrors the audio service's playback broadcasts onto the owning Radio41661 screen. onReceive
 * reads the intent action and acts only while the service is playing this screen's playlist. It
 * then updates the seek bar, the elapsed-time label, the play/pause buttons, the blinking time
 * indicator and the track title through the activity's package-visible fields and methods. A state
 * change arrives as the name of a PlaybackState constant and ends with a list refresh. Position,
 * now-playing text and error broadcasts each touch a single widget. The activity registers this
 * receiver in onStart and unregisters it in onStop, so it only reaches the activity between those
 * calls.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** 
 * Implements an IntentReceiver for receiving intents from the 
 * audio service.
 */
public class Radio41661$AudioServiceReceiver extends BroadcastReceiver 
{
    /**
     * The activity reference is final and lives as long as the receiver. onReceive reads and
     * writes the activity's fields directly, which works because a receiver registered with
     * registerReceiver and no handler is called on the main thread.
     */
    public Radio41661$AudioServiceReceiver(Radio41661 audioActivity)
    {
        radio = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Broadcasts that arrive while the service plays some other playlist, or while either side
        // is null, are dropped as a whole. So this screen's controls never show another playlist's
        // progress.
        if (radio.isPlayingThisPlaylist())
        {
            if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action))
            {
                String stateAsString = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant.
                // Enum.valueOf throws for a null or unknown name, and nothing here catches that.
                PlaybackState playbackState = PlaybackState.valueOf(stateAsString);
                switch (playbackState)
                {
                    case Stopped:
                    {
                        // onStop clears seekBar, so it is looked up again here before being reset.
                        // If the layout has no seek bar, only the time label and buttons change.
                        if (radio.seekBar == null)
                        {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null)
                        {
                            radio.seekBar.setProgress(0);
                        }
                        // Stopped rewinds the display to the start: the seek bar goes to 0, the
                        // label reads "0:00", and passing false to updatePlayPauseButtons shows
                        // the play button and hides pause.
                        radio.setCurrentTime("0:00");
                        radio.updatePlayPauseButtons(false);
                        // Stopping the blink and then setting VISIBLE leaves the label showing
                        // whatever visibility the blink last set. Both objects must exist before
                        // either is touched.
                        if ((radio.progressTimer != null) && (radio.timeCurrentView != null))
                        {
                            radio.progressTimer.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // statusText holds the last value given to setTrackTitle. The title is
                        // cleared unless it is already the no-track string, so that message stays
                        // on screen after a stop.
                        if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        {
                            radio.setTrackTitle("");
                        }
                        break;
                    }

                    // Preparing shows the service's now-playing text and the pause button before
                    // any sound starts, and puts the position back to zero for the new track.
                    case Preparing:
                    {
                        if (radio.audioService != null)
                        {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        if ((radio.progressTimer != null) && (radio.timeCurrentView != null))
                        {
                            radio.progressTimer.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null)
                        {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        break;
                    }

                    case Playing:
                        // updateNowPlaying re-reads duration and position from the service and
                        // schedules the once-a-second progress updater.
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        if ((radio.progressTimer != null) && (radio.timeCurrentView != null))
                        {
                            radio.progressTimer.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused brings back the play button and starts the label blinking. Unlike the
                    // other states, the label's visibility is left to the blink here.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTimer != null)
                        {
                            radio.progressTimer.startBlinking();
                        }
                        break;
                    default:
                        break;
                }
                // Every state change ends with a list refresh so that row indicators redraw. The
                // cast requires the list adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action))
            {
                // Both branches update the time label from the SEEK_POSITION extra, which defaults
                // to 0 when missing. Only the seek bar update depends on whether the seek bar has
                // been found.
                if (radio.seekBar != null)
                {
                    int newPosition = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(newPosition);
                    radio.setCurrentTime(TimeFormatter.format(newPosition));
                }
                else
                {
                    int newPosition = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    radio.setCurrentTime(TimeFormatter.format(newPosition));
                }
            }
            else if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // Display the current track title and description
                String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
                // A missing or empty now-playing text is replaced by the no-track string, so the
                // title is never left blank for that reason.
                if ((nowPlaying == null) || (nowPlaying.length() == 0))
                {
                    nowPlaying = radio.getString(R.string.no_track);
                }
                else
                {
                    // While the service is stopped, non-empty text is blanked if a title other
                    // than no-track is showing. It is displayed only when the current title is
                    // null or already the no-track string.
                    if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped))
                    {
                        if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        {
                            nowPlaying = "";
                        }
                    }
                }
                radio.setTrackTitle(nowPlaying);
            }
            else if ("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action))
            {
                // Ignore
            }
            else if ("com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action))
            {
                // An error broadcast without a message leaves the title as it was.
                String message = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    radio.setTrackTitle(message);
                }
            }
        }
    }

    final Radio41661 radio;
}
