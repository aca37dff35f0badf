/*
 * Turns the audio service's broadcasts into updates of the radio activity's title, time text, seek
 * bar and play/pause buttons, reaching into the activity's package-visible fields and methods.
 * Every broadcast is ignored unless the service currently holds the same playlist as the activity.
 * The activity builds one instance in onStart, registers it for the state, position, now-playing
 * text, track and error actions, and unregisters it in onStop.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio41666$AudioServiceReceiver extends BroadcastReceiver
{

    final Radio41666 activity;

    public Radio41666$AudioServiceReceiver(Radio41666 radio)
    {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // A service playing another playlist must not overwrite this activity's controls, so every
        // action is filtered here first.
        if(activity.isPlayingThisPlaylist())
            if("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);
                // The state extra must hold the exact name of a PlaybackState constant; a missing
                // or unknown name makes valueOf throw.
                switch(PlaybackState.valueOf(stateName))
                {
                // A new track is starting: show its text, show pause, stop blinking and reset the
                // seek bar and time to zero.
                case Preparing:
                    if(activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTimeText("0:00");
                    break;

                case Stopped:
                    activity.resetProgress();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlinking();
                    // The title is blanked only when it does not already show the no_track string,
                    // so that placeholder stays visible.
                    if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;

                case Playing:
                    activity.refreshPlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // Blinking time text marks a paused track; the Preparing, Stopped and Playing
                    // cases stop it.
                    activity.startTimeBlinking();
                    break;

                default:
                    break;
                }
                // Rows are redrawn after every state change so the list can reflect the new
                // playback state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            } else
            if("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action))
            {
                // seekBar is nulled in the activity's onStop, so while it is missing only the time
                // text is updated.
                if(activity.seekBar != null)
                {
                    int newPosition = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(newPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(newPosition));
                } else
                {
                    int newPosition = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                    activity.setCurrentTimeText(TimeFormatter.format(newPosition));
                }
            } else
            if("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
                // Example: an empty text shows no_track; a non-empty text while the service is
                // Stopped and the title is not already no_track shows as blank instead.
                if(nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = activity.getString(R.string.no_track);
                else
                if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    nowPlayingText = "";
                activity.setTrackTitle(nowPlayingText);
            } else
            if(!"com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action))
            {
                // Only ERROR reaches this branch; a missing message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
                if(errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
    }
}
