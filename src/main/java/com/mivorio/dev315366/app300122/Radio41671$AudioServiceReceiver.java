/*
 * Turns audio service broadcasts into updates of the activity's title, play buttons, seek bar,
 * elapsed time and list rows. A broadcast is acted on only while activity.isPlayingPlaylist()
 * holds, so only the playlist the service holds drives these controls. STATE_CHANGED picks the
 * controls for the new PlaybackState, POSITION_CHANGED moves the seek bar and time text, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title. The activity's fields and helpers are used
 * directly, so views it has not looked up yet are skipped or found lazily.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives broadcasts from the audio service and updates the activity's player controls
 */
public class Radio41671$AudioServiceReceiver extends BroadcastReceiver {
	final Radio41671 activity;
    
	public Radio41671$AudioServiceReceiver(final Radio41671 activity) {
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (activity.isPlayingPlaylist()) {
        	if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action)) {
            	String stateExtra = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
            	intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);
				
        		// The STATE extra has to hold the exact name of a PlaybackState constant, since
        		// valueOf throws for any other value, null included.
        		switch (PlaybackState.valueOf(stateExtra)) {
        		case Preparing:
            	    if (activity.audioService != null) {
            	    	activity.setTrackTitle(activity.audioService.getNowPlayingText());
            	    }

            	    // Preparing counts as playing, so the pause button shows while the track
            	    // loads, and the time restarts at 0:00.
            	    activity.updatePlayButtons(true);
            	    
            	    activity.stopTimeBlink();
                
	                if (activity.seekBar != null)
                	    activity.seekBar.setProgress(0);
                	
	                activity.setTimeText("0:00");

                   	break;
        		case Stopped:
        			activity.resetProgress();
                    
                    activity.updatePlayButtons(false);
                        
                    activity.stopTimeBlink();
	                
                    // The title is cleared on stop unless it shows the no_track text, so that
                    // message stays visible.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                	    activity.setTrackTitle("");

	                break;
        		case Playing:
					activity.updateNowPlaying();
					activity.updatePlayButtons(true);
					activity.stopTimeBlink();
	                
	                break;
        		case Paused:
                	activity.updatePlayButtons(false);
                	activity.startTimeBlink();
	                
	                break;
	            default:
	            	break;
        		}
            	
				// Rows are redrawn after every state change so each one is rebuilt with the new
				// state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
        	} else if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action)) {
                // The elapsed time text is updated even when the seek bar view has not been looked
                // up yet.
                if (activity.seekBar != null) {
	                int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
	                activity.seekBar.setProgress(position);
	                activity.setTimeText(TimeFormatter.format(position));
                } else {
	                int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
	                activity.setTimeText(TimeFormatter.format(position));
                }
        	} else if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        		String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
        		// Empty or missing text falls back to no_track; otherwise a stopped service blanks
        		// the title unless it already reads no_track. Example: text "News" arriving while
        		// the service is stopped and the title reads "News" sets the title to "".
        		if (nowPlayingText == null || nowPlayingText.length() == 0) {
        			nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
        			nowPlayingText = "";
        		}
                activity.setTrackTitle(nowPlayingText);
        	} else if (!"com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action)) {
        		if ("com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action)) {
        			String text = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
        			if (text != null) {
                        activity.setTrackTitle(text);
        			}
        		}
        	}
        }
	}
}
