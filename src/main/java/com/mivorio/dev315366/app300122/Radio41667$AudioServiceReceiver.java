/*
 * Turns playback broadcasts from the audio service into updates of the activity's title, play and
 * pause buttons, seek bar and elapsed-time text. Every action is ignored unless the activity's
 * playlist is the one the service holds, so broadcasts about another playlist never change this
 * screen. State changes drive button visibility and the blinking of the time text, and position
 * changes move the seek bar and the time. Now-playing and error texts go to the title through
 * setTrackTitle, which also records statusText.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives playback state and seek position changes while the activity's playlist is playing and updates the UI accordingly.
 */
public class Radio41667$AudioServiceReceiver extends BroadcastReceiver {

    final Radio41667 radio;
    
    public Radio41667$AudioServiceReceiver(Radio41667 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (radio.isPlayingPlaylist()) {
	        if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action)) {
		        String stateName = intent.getStringExtra(
		                "com.mivorio.dev315366.app300122.extra.STATE");
		        
		        intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);
		        
	        	// valueOf throws IllegalArgumentException for an unknown name and
	        	// NullPointerException when the STATE extra is missing, so a state broadcast must
	        	// always carry a valid PlaybackState name.
	        	switch (PlaybackState.valueOf(stateName)) {
	        	case Preparing:
	    			if (radio.audioService != null) {
			        	radio.setTrackTitle(radio.audioService.getNowPlayingText());
	    			}
	        		
					// Preparing counts as playing for the buttons, so pause shows while the track
					// loads; the seek bar and time restart at zero.
					radio.updatePlayPauseButtons(true);
					
					radio.stopTimeBlinking();
	        		
	        		if (radio.seekBar != null) {
	        			radio.seekBar.setProgress(0);
	        		}
	    			
	    			radio.setTimeText("0:00");
	        		break;
	        		
	        	case Stopped:
	        		radio.resetSeekBar();
            		
	    			radio.updatePlayPauseButtons(false);
	        		
	    			radio.stopTimeBlinking();
	    			
	        		// Clear the status text unless it's showing the no-track message.
	    			if (radio.statusText != null &&
	        				!radio.statusText.equals(radio.getString(
	        				R.string.no_track))) {
	        			radio.setTrackTitle("");
	        		}
	            	
	        		break;

	        	case Playing:
					// Playing refreshes duration, position and the once-a-second position updater
					// before the buttons switch to pause.
					radio.updatePlaybackUi();
					radio.updatePlayPauseButtons(true);

					radio.stopTimeBlinking();
	            	break;
	        		
	        	case Paused:
	        		radio.updatePlayPauseButtons(false);
	        		// Paused makes the elapsed time blink until a later state calls
	        		// stopTimeBlinking.
	        		radio.startTimeBlinking();
	            	
	        		break;

	        	default:
	        		break;
	        	}

			    // The list is redrawn after every state change so its rows reflect the new
			    // playback state; the cast requires the list adapter to be a BaseAdapter.
			    BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			    if (adapter != null) {
			    	adapter.notifyDataSetChanged();
			    }
	        } else if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action)) {
	        	// With no seek bar only the time text changes; a missing extra counts as position
	        	// 0.
	        	if (radio.seekBar != null) {
	        		int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
	                radio.seekBar.setProgress(position);
	                radio.setTimeText(TimeFormatter.format(position));
	        	} else {
	        		int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
	                radio.setTimeText(TimeFormatter.format(position));
	        	}
	        	
	        } else if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        	String text = intent.getStringExtra(
	    	            "com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
	    	    // Empty or missing text shows the no-track message; when the service is stopped,
	    	    // any other text becomes an empty title unless the status already shows the
	    	    // no-track message.
	    	    if (text == null || text.length() == 0) {
	    	    	text = radio.getString(R.string.no_track);
	    	    } else if (radio.audioService != null) {
	    	    	if (radio.audioService.getState() == PlaybackState.Stopped) {
	    		    	// Clear the status text unless it's showing the no-track message.
	    				if (radio.statusText != null &&
	    		        		!radio.statusText.equals(radio.getString(R.string.no_track))) {
	    					text = "";
	    				}
	    	    	}
	    	    }
	    	    radio.setTrackTitle(text);
	        	
	        } else if ("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action)) {
	        	// Nothing to do here.
	        	
	        } else if ("com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action)) {
	        	String msg = intent.getStringExtra(
	                    "com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
	        	// A missing message leaves the current title in place.
	        	if (msg != null) {
	        		radio.setTrackTitle(msg);
	        	}
	        }
        }
    }
}
