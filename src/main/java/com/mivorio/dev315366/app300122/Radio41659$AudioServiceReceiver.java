/*
 * Turns playback broadcasts from the audio service into updates of the enclosing activity's
 * controls: the play and pause buttons, the elapsed-time text and seek bar, and the track title. A
 * broadcast is acted on only while isPlayingPlaylist reports that the service holds the activity's
 * playlist. State changes drive the buttons, the time blinking and the title, and then refresh the
 * list adapter so rows can redraw their state. Position changes move the seek bar and time text,
 * and now-playing text or error broadcasts replace the title.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio41659$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The enclosing {@link Radio41659} that this inner class will manipulate.
     */
    final Radio41659 radio;


    /**
     * Constructs an instance of this class.
     * @param radio the {@link Radio41659} that this inner class will manipulate.
     */
    public Radio41659$AudioServiceReceiver(final Radio41659 radio) {
        super();
        this.radio = radio;
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The action may be null; every comparison below calls equals on the literal, so a null
        // action matches no branch and the broadcast is dropped.
        String action = intent.getAction();

        // Broadcasts about some other playlist are ignored, so a service playing a different list
        // never changes these controls.
        if (radio.isPlayingPlaylist()) {
            if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);

                // The extra must hold the exact name of a PlaybackState constant: an unknown name
                // makes valueOf throw IllegalArgumentException, and a missing extra (null) makes
                // it throw NullPointerException.
                PlaybackState state = PlaybackState.valueOf(stateName);

                switch (state) {
                case Playing:
                    radio.updateNowPlaying();
                    radio.updatePlayButtons(true);
                    // stopTimeBlinking only acts once both the ticker and the time view exist, so
                    // an early Playing broadcast before the view is looked up leaves blinking
                    // untouched.
                    radio.stopTimeBlinking();
                    break;

                case Paused:
                    radio.updatePlayButtons(false);
                    // A paused track shows its elapsed time blinking; it stops again on Playing,
                    // Stopped or Preparing.
                    radio.startTimeBlinking();
                    break;

                case Stopped:
                    radio.resetPosition();
                    radio.updatePlayButtons(false);
                    radio.stopTimeBlinking();

                    // After a stop the title is blanked, unless it already shows the no_track
                    // placeholder, which is left in place.
                    if ((radio.statusText != null) && (radio.statusText.equals(radio.getString(R.string.no_track)) == false)) {
                        radio.setTrackTitle("");
                    }

                    break;

                case Preparing:
                    if (radio.audioService != null) {
                        // While preparing, the title comes straight from the service and the
                        // position restarts at 0:00 before any POSITION_CHANGED arrives.
                        radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    }

                    radio.updatePlayButtons(true);
                    radio.stopTimeBlinking();

                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }

                    radio.setTimeText("0:00");
                    break;

                default:
                    break;
                }
                // The cast assumes the list adapter is a BaseAdapter; updateList installs a
                // PlaylistAdapter, so this holds once the list has been built.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches read the same SEEK_POSITION extra, defaulting to 0, and show it as
                // text; only the seek bar update depends on the bar having been found.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                }
                else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");

                // A missing or empty text is replaced by the no_track placeholder, so the title
                // never goes blank here for lack of text.
                if ((text == null) || (text.length() == 0)) {
                   text = radio.getString(R.string.no_track);
                }
                else if (radio.audioService != null) {
                    // If the service is already stopped and the title is not the placeholder, the
                    // new text is replaced by an empty string, matching how the Stopped state
                    // blanks the title.
                    if ((radio.audioService.getState() == PlaybackState.Stopped) && (radio.statusText != null)
                            && (radio.statusText.equals(radio.getString(R.string.no_track)) == false)) {
                        text = "";
                    }
                }

                radio.setTrackTitle(text);
            }
            else if ("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            }
            else if ("com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
                
                // An error without a message leaves the current title unchanged.
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
