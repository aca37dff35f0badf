/*
 * Shows a radio playlist in a list with play, pause and stop controls and drives playback through
 * a bound AudioService. The playlist is either built straight from resource arrays or, when
 * expandable storage exists, loaded, expanded and saved by Radio41671_PlaylistManager through
 * intents, with the answers applied by PlaylistManagerReceiver. onStart binds the service and
 * registers three receivers, and onStop saves, unbinds and unregisters them, so the service link
 * and receivers are live only between those calls. The playlist, audioService and several view
 * fields are shared with the receiver classes, which call back into updateNowPlaying,
 * setTrackTitle, syncPlaylist and updateList. Context menu selections handle track info, sharing,
 * ringtones, downloads and cache entries, and track info is fetched by background tasks behind a
 * progress dialog.
 */
package com.mivorio.dev315366.app300122;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio41671 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugFlag = true;

	/**
	 * Shared by all instances; onCreate asks it whether the action bar's home button should act as
	 * up for the "list" screen.
	 */
	private static HomeUpChecker actionBarHelper = new HomeUpChecker();

	/**
	 * Created and registered in onStart only while null, and unregistered and cleared in onStop,
	 * so each start registers it once.
	 */
	private Radio41671$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Background task from startCacheSyncTask; cancelled in onStop, where the reference is also
	 * cleared.
	 */
	private Radio41671LoadTask loadTask;

	/**
	 * Track info dialog content, inflated when that dialog is first created and filled in
	 * onPrepareDialog; onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * Vertical scroll offset of the track info text, saved in the bundle and read back in onCreate
	 * so a recreated dialog can return to it.
	 */
	int trackInfoScrollY;
	
	/**
	 * Track info fields shown by the TRACK_INFO dialog; each is saved in the bundle, and a null or
	 * empty value hides its heading, line and text.
	 */
	String trackInfoTitle;
	
	String trackInfoAlbum;
	
	String trackInfoArtist;
	
	String trackInfoYear;
	
	String trackInfoShoutcast;
	
	String trackInfoDescription;

	/** AudioItem for which track info has been requested, null when no request is pending */
	AudioItem pendingTrackItem;

	/**
	 * Running metadata request behind the progress dialog, cancelled and cleared in onDestroy.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * True when the manager can expand the playlist; it decides whether onStop saves and whether
	 * onRestart reloads or expands.
	 */
	private boolean playlistExpandable;

	/** If true the list needs to be synced with the audio service */
	boolean syncPending;

	/** True when configuration changing */
	private boolean configRetained;

	/**
	 * List scroll state from onRestoreInstanceState, applied and cleared in onResume once the list
	 * exists.
	 */
	private Parcelable listState;

	/**
	 * Refresh action item, kept only when needRefreshAction is set; showRefreshing and
	 * hideRefreshing swap its progress view.
	 */
	private MenuItem refreshMenuItem;

	/** Progress is shown once the refresh action becomes available */
	private boolean refreshing;

    /**
     * Set when the playlist is expandable; onCreateOptionsMenu removes the refresh item unless it
     * is true.
     */
    private boolean needRefreshAction;

	/**
	 * True while the track info dialog is shown; restored from the bundle and used by
	 * onPrepareDialog and onSaveInstanceState.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to list positions to turn them into playlist indexes in click and context menu
	 * handling.
	 */
	private int listOffset;

	/**
	 * Playlist shown in the list; the receivers replace it after loads and expansions and compare
	 * it with the service's playlist.
	 */
	Playlist playlist;

	AudioCache pendingRequest;

	/**
	 * Seek bar found lazily by id; onStop clears it so the next use looks the view up again.
	 */
	SeekBar seekBar;

	/**
	 * Elapsed time view, found lazily; updateTimeRunnable is posted on it and removed from it in
	 * onStop.
	 */
	TextView timeCurrentView;

	boolean blinkVisible;

	/**
	 * Looked up lazily; onStop and playTrack set it to null, which also makes updateNowPlaying
	 * write the service's title again.
	 */
	private TextView trackTitleView;

	private ImageView backgroundImage;

	private ImageButton playButton;
	
	private ImageButton pauseButton;

	private ImageButton stopButton;

	/** Text currently shown as track title */
	String statusText;

	/**
	 * Bound playback service, null until a connection supplies it and again after onDestroy.
	 */
	AudioService audioService;

    /**
     * Receiver for playback broadcasts, registered in onStart while null and removed in onStop.
     */
    private Radio41671$AudioServiceReceiver audioReceiver;

	boolean cacheBound;

	/**
	 * Cache service when bound; while it is null, download and delete requests are sent as intents
	 * to AudioCacheService instead.
	 */
	AudioCacheService audioCacheService;

    /**
     * Receiver for ringtone service broadcasts, registered in onStart while null and removed in
     * onStop.
     */
    private Radio41671$SetRingtoneReceiver ringtoneReceiver;

    /** Theme ID for this activity */
    int themeId = -1;

	/**
	 * Refreshed from PodcastPreferences in every onStart.
	 */
	private PlaybackMode playbackType = PlaybackMode.STREAM;

	/**
	 * One Toast reused by showToast, so a new message replaces the text of the one on screen
	 * instead of queueing another.
	 */
	private Toast toast = null;

	/** True while bound to the audio service */
	boolean bound = false;
	
	/** True while a bind to the audio service has been requested */
	private boolean bindPending = false;

	/**
	 * The ringtone, notification and alarm flags gate both the context menu entries and their
	 * handlers; the ringtone entry also needs telephony.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	/** Whether to enable sharing by this activity */
	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action instead of attaching a
	 * ShareActionProvider.
	 */
	private boolean shareMenuEnabled = false;

	boolean dismissed = false;

	/**
	 * Posts track info failure runnables so they run after onPrepareDialog returns.
	 */
	private final Handler handler = new Handler();

    /**
     * Display rotation captured at the end of onCreate.
     */
    private int displayRotationValue = -1;

	/**
	 * Single connection used for every bind and for the unbind in onStop.
	 */
	private ServiceConnection playerConnection = new Radio41671AudioServiceConnection(this);

	private ServiceConnection cacheConnection = new Radio41671CacheServiceConnection(this);

	/**
	 * Ticker behind the elapsed time blink, switched by startTimeBlink and stopTimeBlink.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new Radio41671BlinkRunnable(this));

	/**
	 * Posted on timeCurrentView one second ahead by updateNowPlaying while playing, and removed
	 * from it in onStop.
	 */
	Runnable updateTimeRunnable = new Radio41671ProgressUpdater(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The ad manager gets the back press before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
        if (view == null)
            return;
        
        int id = view.getId();
        
        if (id == R.id.play) {
            if (audioService != null) {
            	// The service is handed this activity's playlist before the play request, so
            	// playback follows this list; with no playlist the track index sent is 0.
            	audioService.setPlaylist(playlist);
        		audioService.absolveUserInteraction();

	        	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	        	intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	        	intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
	        	startService(intent);
	        	
				AnalyticsHelper.sendEvent("Radio", "Play", "Radio41671");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
            	Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            	startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
            	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            	startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service holds this list it moves to the previous track itself; otherwise
            // only the list's current index moves and the rows are redrawn, with no playback.
            if (isPlayingPlaylist()) {
            	Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
            	startService(intent);
            } else {
                if (playlist != null) {
                	playlist.previous();
                    BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
                    if (playlistAdapter != null)
                        playlistAdapter.notifyDataSetChanged();
                } else {
                	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            // Same split as prev, using the service's next action or a manual advance of the local
            // playlist.
            if (isPlayingPlaylist()) {
            	Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
            	startService(intent);
            } else {
                if (playlist != null) {
                	playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
                    if (playlistAdapter != null)
                        playlistAdapter.notifyDataSetChanged();
                } else {
                	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle_box) {
        	// Any mode other than SEQUENTIAL counts as shuffle, so the toggle turns it back to
        	// SEQUENTIAL.
        	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
        		setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
        	else
        		setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
        } else if (id == R.id.indicator_repeat_box) {
        	// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it
        	// counts as OFF, so the first tap picks ONE_TRACK.
        	RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
        	switch (repeatMode) {
        	case OFF:
        		setRepeatMode(RepeatMode.ONE_TRACK, getString(com.mivorio.dev315366.app300122.R.string.repeating_current_song));
        		break;
        	case ONE_TRACK:
        		setRepeatMode(RepeatMode.ALL_TRACKS, getString(com.mivorio.dev315366.app300122.R.string.repeating_all_songs));
        		break;
        	case ALL_TRACKS:
        		setRepeatMode(RepeatMode.OFF, getString(com.mivorio.dev315366.app300122.R.string.repeat_is_off));
        		break;
        	default:
        		break;
        	}
        }
    }

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// Item ids carry the list position given in onCreateContextMenu; an id of -1 is left to
		// the superclass.
		int position = item.getItemId();
		
		if (position == -1)
			return super.onContextItemSelected(item);
		
		// Example: with listOffset 2, row 0 maps to playlist index 2.
		position += listOffset;
		// Group ids are the ones used in onCreateContextMenu
		switch (item.getGroupId()) {
		case 1: // ringtone
			// A group whose flag is off still counts as handled and returns true.
			if (ringtoneEnabled)
				setRingtone(position, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2: // notification sound
			if (notificationEnabled)
				setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3: // alarm sound
			if (alarmEnabled)
				setRingtone(position, RingtoneManager.TYPE_ALARM);
			break;
		case 4: // share
			if (shareEnabled) {
				Intent sendIntent = null;
				
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// getNowPlayingText returns an empty string when the item has neither
						// title nor location, and then the app title is shared instead.
						String nowPlaying = getNowPlayingText(audioItem);
						if (nowPlaying.length() == 0)
							nowPlaying = getString(com.mivorio.dev315366.app300122.R.string.listening_to, ThemeHelper.getTitle(this, themeId));
						
						sendIntent = new Intent(Intent.ACTION_SEND);
				        sendIntent.setType("text/plain");
				        sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
					} else {
				    	Toast.makeText(this, com.mivorio.dev315366.app300122.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
			    	Toast.makeText(this, com.mivorio.dev315366.app300122.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
				if (sendIntent != null)
					startActivity(sendIntent);
			}
			break;
		case 6: // track info
			if (playlist != null) {
    			AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					audioItem.getType().isLiveStream();
					pendingTrackItem = audioItem;  // Used by dialog
					// onPrepareDialog starts the metadata request for pendingTrackItem each time
					// this dialog is shown.
					showDialog(DialogId.GET_TRACK_INFO);
				}
			}
    		break;
    	case 11: // download and play
    		if (playlist != null) {
    	    	AudioItem audioItem = playlist.getItem(position);
    	    	// Only downloadable items that are not live streams can be downloaded.
    	    	if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
		    		if (audioCacheService != null) {
		    			// The last argument matches the AUTOPLAY extra of the intent path below,
		    			// true here so playback starts once the download completes.
		    			audioCacheService.download(audioItem.getUri(), false, true);
		    		} else {
		    			// Without a bound cache service, the same request goes to
		    			// AudioCacheService as a start intent on the application context.
		    			Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    			intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
		    			intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);	// Automatically start playback of track when download complete
		    			this.startService(intent);
		    		}
					
					AnalyticsHelper.sendEvent("Radio", "Play", "Radio41671");
    	    	}
    		}
    		break;
    	case 12: // download
    		if (playlist != null) {
    	    	AudioItem audioItem = playlist.getItem(position);
    	    	if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
	    			if (audioCacheService != null) {
		    			// Same as the previous case, but with autoplay false in both paths.
		    			audioCacheService.download(audioItem.getUri(), false, false);
	    			} else {
		    			Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    			intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
		    			intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);	// Do NOT automatically start playback of track when download complete
		    			this.startService(intent);
	    			}
    	    	}
    		}
    		break;
    	case 13: // cancel download
    		// Cancelling needs the bound cache service; there is no intent path.
    		if (playlist != null && audioCacheService != null) {
    	    	AudioItem audioItem = playlist.getItem(position);
    			if (audioItem != null)
    				audioCacheService.cancelDownload(audioItem.getUri());
    		}
    		break;
    	case 14: // make current track
			// This case and the next both start playback of the chosen track through playTrack.
			playTrack(position);
			
			AnalyticsHelper.sendEvent("Radio", "Play", "Radio41671");
    		break;
    	case 15: // play new
			playTrack(position);
			
			AnalyticsHelper.sendEvent("Radio", "Play", "Radio41671");
    		break;
    	case 16: // resume
        	// Acts only when the chosen row is the current track of the playlist the service
        	// holds; the service then receives its pause action.
        	if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
        		audioService.absolveUserInteraction();
        		audioService.doubtUserInteraction(false);
        		Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        		startService(pauseIntent);
        	}
    		break;
    	case 17: // play from beginning
        	// Same condition as resume, but the service receives its stop action.
        	if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
        		audioService.absolveUserInteraction();
        		audioService.doubtUserInteraction(false);
        		Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        		startService(stopIntent);
        	}
    		break;
    	case 18: // remove
        	if (audioService != null && playlist != null) {
            	boolean listChanged;
            	
            	// Removing the current track of the service's playlist releases the player first;
            	// in both paths the cache entry priority drops to 0, and without a cache service
            	// nothing changes unless the player was released.
            	if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            		audioService.absolveUserInteraction();
            		audioService.doubtUserInteraction(false);
            		audioService.releasePlayer();
     	        	
            		if (audioCacheService != null) {
            			audioCacheService.setPriority(playlist.getEntry(position), 0);
            		}
            		
            		listChanged = true;
            	} else if (audioCacheService != null) {
        			audioCacheService.setPriority(playlist.getEntry(position), 0);
	            	listChanged = true;
            	} else {
            		listChanged = false;
            	}
	            	
            	if (listChanged) {
                    BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
                    if (playlistAdapter != null)
                        playlistAdapter.notifyDataSetChanged();
            	}
        	}
    		break;
    	case 19: // free space
    		if (playlist != null) {
    	    	AudioItem audioItem = playlist.getItem(position);
    			if (audioItem != null) {
    				if (audioCacheService != null) {
	    				audioCacheService.deleteCachedFile(audioItem.getUri());
    				} else {
		    			Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		    			intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
		    			this.startService(intent);
    				}
    			}
    		}
    		break;
		default:
			return super.onContextItemSelected(item);
		}

		// Each handled group returns true even when its flag blocked the action.
		return true;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        // The controls stub is inflated with the radio layout; with View.NO_ID the inflated view
        // keeps the id from its own layout.
        ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
	        musicControlsStub.setLayoutResource(R.layout.radio_controls);
	        musicControlsStub.setInflatedId(View.NO_ID);
	        View musicControlsView = musicControlsStub.inflate();
	        if (musicControlsView == null) {
	        	musicControlsStub.setVisibility(View.GONE);
	        } else {
                TextView titleTextView = (TextView)musicControlsView.findViewById(R.id.track_title);
                if (titleTextView != null) {
                	try {
                		titleTextView.setTextColor(Color.parseColor("#bebebe"));
                	} catch (IllegalArgumentException ex) {
                	}
                }
	        }
        }
        
        // The buttons are found once and routed to onClick.
        if (playButton == null)
        	playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		
		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		
		AnalyticsHelper.initialize(this);

		if (themeId == -1)
			themeId = ThemeHelper.getDefaultTheme(this);
		
        ActionBar action = getSupportActionBar();
    	if (action != null) {
            ThemeHelper.setupHomeButton(action, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
        	ThemeHelper.applyTheme(this, action, themeId);
    	}
    	
		ListView list = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(list);
		
	    backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), com.mivorio.dev315366.app300122.R.drawable.radio41671_background_image);
		}
		
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        	frosting.setBackgroundColor(0x7f333333);
		
        // When set, the playlist load below passes a maximum age of 0 instead of 24 hours.
        boolean gettingTrackInfo = false;
        
        // Retrieve the information we need from the state
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean(BundleKeys.SHOWING_TRACK_INFO);
        	if (showingTrackInfo)
        		gettingTrackInfo = true;
        	pendingTrackItem = (AudioItem)savedInstanceState.getParcelable(BundleKeys.GETTING_TRACK_INFO);
        	if (pendingTrackItem != null)
        		gettingTrackInfo = true;
        	
			trackInfoTitle = savedInstanceState.getString(BundleKeys.TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(BundleKeys.TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(BundleKeys.TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(BundleKeys.TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(BundleKeys.TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(BundleKeys.TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(BundleKeys.TRACK_INFO_SCROLL_Y, 0);
        	
        	statusText = savedInstanceState.getString(BundleKeys.STATUS_TEXT);
        	if (statusText != null)
        		setTrackTitle(statusText);
    		
    		refreshing = savedInstanceState.getBoolean(BundleKeys.START_PROGRESS_WHEN_ACTION_READY);
    		needRefreshAction = savedInstanceState.getBoolean(BundleKeys.NEED_REFRESH_ACTION);
    		playlistExpandable = savedInstanceState.getBoolean(BundleKeys.PLAYLIST_EXPANDABLE);
		}

        // syncPending is cleared on every creation.
        syncPending = false;
        // While the manager is not loading, an expandable playlist is requested from it; otherwise
        // the playlist is built straight from the resource arrays and shown at once.
        if (!Radio41671_PlaylistManager.isLoading(this)) {
	        playlistExpandable = Playlist.hasExpandableStorage(this, com.mivorio.dev315366.app300122.R.array.Radio41671_track_types, com.mivorio.dev315366.app300122.R.array.Radio41671_track_files);
	        if (playlistExpandable) {
	        	needRefreshAction = true;
				// 86400000 ms is 24 hours.
				loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
	        } else {
				playlist = new PlaylistBuilder(this)
					.setBaseFolder("Radio41671/radio_playlist_300122_315366_41671")
					.setTrackResources(this, R.array.Radio41671_track_files, R.array.Radio41671_track_titles, R.array.Radio41671_track_descriptions, R.array.Radio41671_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerClass(getClass().getName())
					.build();
	        	
				updateList(list);
	        }
        } else {
        	// While the manager is loading, the flags come from the bundle after a recreation and
        	// are computed afresh only on a first start.
        	if (savedInstanceState == null) {
		        needRefreshAction = playlistExpandable = Playlist.hasExpandableStorage(this, com.mivorio.dev315366.app300122.R.array.Radio41671_track_types, com.mivorio.dev315366.app300122.R.array.Radio41671_track_files);
        	}
        	
        	// A running expansion shows the spinner, deferred until the menu exists if needed.
        	if (Radio41671_PlaylistManager.isExpanding(this))
            	showRefreshing();
        }
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.onCreate(this);

        AppStarter.start(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();  
        if (display != null)
        	displayRotationValue = display.getRotation();
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Menu items use the list position as item id and the group to name the action;
		// onContextItemSelected adds listOffset back.
		int playlistIndex = info.position + listOffset;
		// Rows outside the playlist get no menu.
		if (playlist == null || !playlist.isValidIndex(playlistIndex))
			return;
		
		AudioItem audioItem = playlist.getItem(playlistIndex);
		if (audioItem != null) {
			menu.setHeaderTitle(audioItem.getTitle());
    		menu.add(6, info.position, 0, com.mivorio.dev315366.app300122.R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(com.mivorio.dev315366.app300122.R.string.audio_context_menu_title);
		}

		// The ringtone entry is offered only on devices that hasTelephony reports as phones.
		if (ringtoneEnabled && hasTelephony())
			menu.add(1, info.position, 0, com.mivorio.dev315366.app300122.R.string.audio_context_menu_ringtone);
		
		if (notificationEnabled)
			menu.add(2, info.position, 0, com.mivorio.dev315366.app300122.R.string.audio_context_menu_notification_sound);
		
		if (alarmEnabled)
			menu.add(3, info.position, 0, com.mivorio.dev315366.app300122.R.string.audio_context_menu_alarm_sound);
		
		if (shareEnabled)
			menu.add(4, info.position, 0, com.mivorio.dev315366.app300122.R.string.audio_context_menu_share);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
        // The framework creates each managed dialog id once and reuses it, while onPrepareDialog
        // runs before every show, so changing content is filled in there.
        Dialog dialog;
        
        switch (id) {
        case DialogId.ABOUT:
            dialog = AboutDialog.createDialog(this);
            break;
        case DialogId.TRACK_INFO:
            // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
            // views.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        	
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new Radio41671TrackInfoOkListener(this))
            .setOnCancelListener(new Radio41671TrackInfoCancelListener(this))
            .create();
            break;
        case DialogId.GET_TRACK_INFO:
    		// Indeterminate progress while the metadata is fetched; cancelling goes through
    		// Radio41671TrackInfoProgressCancelListener.
    		ProgressDialog progressDialog = new ProgressDialog(this);
    		dialog = progressDialog;
        	progressDialog.setMessage(getString(com.mivorio.dev315366.app300122.R.string.getting_track_info));
        	progressDialog.setIndeterminate(true);
        	progressDialog.setOnCancelListener(new Radio41671TrackInfoProgressCancelListener(this));
            break;
		default:
			dialog = super.onCreateDialog(id);
			break;
        }
        
        return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				// ShareActionProvider records chosen targets in this history file and starts with
				// the share intent built from the current track.
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		ThemeHelper.inflateCommonMenu(inflater, menu);
		
		// A spinner requested before the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshing)
				showRefreshing();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);
        
        super.onDestroy();
        
        AudioService service = audioService;
        
        // A pending metadata request is cancelled and forgotten together with its item, and the
        // background image drawables are dropped.
        if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
        pendingTrackItem = null;
        audioService = null;
		
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }
    
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int trackIndex = position + listOffset;

		// Only non-negative playlist indexes start playback.
		if (trackIndex >= 0) {
        	playTrack(trackIndex);
        	
			AnalyticsHelper.sendEvent("Radio", "Play", "Radio41671");
        }

		super.onListItemClick(list, view, position, id);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean retValue;
    	
        switch (item.getItemId()) {
		case R.id.stop:
			AudioService localAudioService = audioService;
			if (localAudioService != null) {
				Intent intent = new Intent(localAudioService.getStopAction(), null, this, localAudioService.getClass());
				startService(intent);
        	}
			retValue = true;
			break;
		case R.id.refresh:
			// The list position and player state are saved before the expansion replaces the
			// playlist.
			savePlaybackState();

	    	expandPlaylist();
	    	
			AnalyticsHelper.sendEvent("Radio", "Refresh", "Radio41671");
			
			AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);
			retValue = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			retValue = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			// Shuffle items return false, so ThemeHelper and the superclass also see them.
			retValue = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			retValue = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat items are handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				retValue = true;
			} else {
				retValue = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				retValue = true;
			} else {
				retValue = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				retValue = true;
			} else {
				retValue = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, com.mivorio.dev315366.app300122.R.string.no_current_track, Toast.LENGTH_LONG).show();
			retValue = true;
			break;
		default:
			retValue = false;
			break;
        }
        
        // Unhandled items go to ThemeHelper first, then to the superclass.
        return retValue || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
    	AdManager.onPause(this);
        
    	super.onPause();
    	
        // Scroll position and player state are written on every pause so updateList can restore
        // them.
        savePlaybackState();
        
        configRetained = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == DialogId.TRACK_INFO) {
	    	// Fills the dialog from the trackInfo fields each time it is shown; a null or empty
	    	// field hides its heading, line and text, while a missing title shows
	    	// track_has_no_title.
	    	if (showingTrackInfo && trackInfoView != null) {
	    		TextView textView;
	    		
	    		textView = (TextView)trackInfoView.findViewById(R.id.title_text);
	    		if (textView != null) {
	    			if (trackInfoTitle != null && trackInfoTitle.length() > 0)
	    				textView.setText(trackInfoTitle);
	    			else
	    				textView.setText(getString(com.mivorio.dev315366.app300122.R.string.track_has_no_title));
	    		}
	    		
	    		View headerView = trackInfoView.findViewById(R.id.artist_heading);
	    		View lineView = trackInfoView.findViewById(R.id.artist_line);
	    		textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
	    		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	    			if (headerView != null)
	    				headerView.setVisibility(View.VISIBLE);
	    			if (lineView != null)
	    				lineView.setVisibility(View.VISIBLE);
	    			if (textView != null) {
	    				textView.setText(trackInfoArtist);
	    				textView.setVisibility(View.VISIBLE);
	    			}
	    		} else {
	    			if (headerView != null)
	    				headerView.setVisibility(View.GONE);
	    			if (lineView != null)
	    				lineView.setVisibility(View.GONE);
	    			if (textView != null)
	    				textView.setVisibility(View.GONE);
	    		}
	    		
	    		headerView = trackInfoView.findViewById(R.id.album_heading);
	    		lineView = trackInfoView.findViewById(R.id.album_line);
	    		textView = (TextView)trackInfoView.findViewById(R.id.album_text);
	    		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	    			if (headerView != null)
	    				headerView.setVisibility(View.VISIBLE);
	    			if (lineView != null)
	    				lineView.setVisibility(View.VISIBLE);
	    			if (textView != null) {
	    				textView.setText(trackInfoAlbum);
	    				textView.setVisibility(View.VISIBLE);
	    			}
	    		} else {
	    			if (headerView != null)
	    				headerView.setVisibility(View.GONE);
	    			if (lineView != null)
	    				lineView.setVisibility(View.GONE);
	    			if (textView != null)
	    				textView.setVisibility(View.GONE);
	    		}
	    		
	    		headerView = trackInfoView.findViewById(R.id.year_heading);
	    		lineView = trackInfoView.findViewById(R.id.year_line);
	    		textView = (TextView)trackInfoView.findViewById(R.id.year_text);
	    		if (trackInfoYear != null && trackInfoYear.length() > 0) {
	    			if (headerView != null)
	    				headerView.setVisibility(View.VISIBLE);
	    			if (lineView != null)
	    				lineView.setVisibility(View.VISIBLE);
	    			if (textView != null) {
	    				textView.setText(trackInfoYear);
	    				textView.setVisibility(View.VISIBLE);
	    			}
	    		} else {
	    			if (headerView != null)
	    				headerView.setVisibility(View.GONE);
	    			if (lineView != null)
	    				lineView.setVisibility(View.GONE);
	    			if (textView != null)
	    				textView.setVisibility(View.GONE);
	    		}
	    		
	    		headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
	    		lineView = trackInfoView.findViewById(R.id.shoutcast_line);
	    		textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	    		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	    			if (headerView != null)
	    				headerView.setVisibility(View.VISIBLE);
	    			if (lineView != null)
	    				lineView.setVisibility(View.VISIBLE);
	    			if (textView != null) {
	    				textView.setText(trackInfoShoutcast);
	    				textView.setVisibility(View.VISIBLE);
	    			}
	    		} else {
	    			if (headerView != null)
	    				headerView.setVisibility(View.GONE);
	    			if (lineView != null)
	    				lineView.setVisibility(View.GONE);
	    			if (textView != null)
	    				textView.setVisibility(View.GONE);
	    		}
	    		
	    		headerView = trackInfoView.findViewById(R.id.description_heading);
	    		lineView = trackInfoView.findViewById(R.id.description_line);
	    		textView = (TextView)trackInfoView.findViewById(R.id.description_text);
	    		if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	    			if (headerView != null)
	    				headerView.setVisibility(View.VISIBLE);
	    			if (lineView != null)
	    				lineView.setVisibility(View.VISIBLE);
	    			if (textView != null) {
	    				textView.setText(trackInfoDescription);
	    				textView.setVisibility(View.VISIBLE);
	    			
	    				// Posted so the restore runs later on the scroll view's message queue,
	    				// after this method has set the text.
	    				ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	    				if (scrollView != null) {
	    					scrollView.post(new Radio41671ScrollPositionRestorer(this, scrollView));
	    				}
	    			}
	    		} else {
	    			if (headerView != null)
	    				headerView.setVisibility(View.GONE);
	    			if (lineView != null)
	    				lineView.setVisibility(View.GONE);
	    			if (textView != null)
	    				textView.setVisibility(View.GONE);
	    		}
	    	}
        } else if (id == DialogId.GET_TRACK_INFO) {
			// Chooses a metadata source: live streams are queried remotely, assets are read
			// through a file descriptor and anything else goes through InfoLoadTask; the running
			// task is kept in trackInfoTask.
			AudioItem audioItem = pendingTrackItem;
			
            if (audioItem != null) {
            	if (audioItem.getType().isLiveStream()) {
        	        pendingTrackItem = audioItem;  // Used in dialog creation
				
        	        Radio41671ShoutcastInfoHandler infoHandler = new Radio41671ShoutcastInfoHandler(this, audioItem);
	    			RemoteTrackInfoTask task = new RemoteTrackInfoTask(infoHandler);
	        		// Request must be active till dialog goes away including screen rotation
            	    trackInfoTask = task;
            	    task.execute(audioItem.getUri());
            	} else {
            		pendingTrackItem = audioItem;  // Allows us to show dialog when operation completes
            	
            		Radio41671MediaMetadataHandler infoHandler = new Radio41671MediaMetadataHandler(this, audioItem);
            		
            		if (audioItem.isAsset()) {
		    		    ExtractMetadataTask task = new ExtractMetadataTask(infoHandler);
	                    // Request must be active till dialog goes away including screen rotation
	                    trackInfoTask = task;
		    			
                        AssetFileDescriptor assetFileDescriptor;
                        try {
                            String audioFile = audioItem.getUri();
                            // Asset paths are relative to the playlist folder. Example: folder
                            // "radio" and location "a.mp3" open "radio/a.mp3", while a null or
                            // empty folder leaves the location as is.
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
				        	if (audioFolder != null && !"".equals(audioFolder))
				        		audioFile = audioFolder + "/" + audioFile;
                            assetFileDescriptor = getAssets().openFd(audioFile);
                            task.execute(assetFileDescriptor);
			    		} catch (IOException e) {
							e.printStackTrace();
		                	
						    trackInfoTask = null;
						    pendingTrackItem = null;
							
				            if (handler != null) {
				    			handler.post(new Radio41671TrackInfoFailureRunnable(this, audioItem));
				            }
	            	    }
            		} else {
	            	    InfoLoadTask task = new InfoLoadTask(infoHandler);
	           		    // Request must be active till dialog goes away including screen rotation
	               	    trackInfoTask = task;
	               	    task.execute(audioItem.getUri());
            		}
            	}
            } else {
            	// With no pending item, a posted runnable reports the missing track and an
            	// analytics error event is sent.
            	if (handler != null) {
        	        handler.post(new Radio41671TrackInfoMissingRunnable(this));
            	}
            	
            	AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DialogId.ABOUT) {
        	AboutDialog.updateAnalyticsNotice(dialog);
        }
    }
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists are refreshed here: after an expansion the manager is asked to
		// expand again, and a saved playlist is reloaded with a maximum age of 24 hours.
		if (playlistExpandable) {
	        AdManager.onRestart();

	        PlaylistStatus status = Radio41671_PlaylistManager.readStatus(this);
	        if (status == PlaylistStatus.EXPANDED)
	        	expandPlaylist();
	        else if (status == PlaylistStatus.SAVED)
	        	loadPlaylist(86400000L);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Held until onResume, when the list view can take it.
		listState = savedInstanceState.getParcelable("listState");
	}
	
    @Override
    protected void onResume() {
    	super.onResume();

        // Restoring once and then clearing the field keeps later resumes from jumping back to an
        // old scroll position.
        if (listState != null) {
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
        
        AdManager.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        configRetained = true;
        
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
       	// Save list state so we can restore scroll position
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (pendingTrackItem != null)
        	outState.putParcelable(BundleKeys.GETTING_TRACK_INFO, pendingTrackItem);
        outState.putBoolean(BundleKeys.SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is shown; otherwise
        // no offset is stored.
        if (showingTrackInfo && trackInfoView != null) {
        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
        	if (scrollView != null) {
	        	trackInfoScrollY = scrollView.getScrollY();
        		outState.putInt(BundleKeys.TRACK_INFO_SCROLL_Y, trackInfoScrollY);
        	}
        }
        
    	outState.putString(BundleKeys.TRACK_INFO_TITLE, trackInfoTitle);
    	outState.putString(BundleKeys.TRACK_INFO_ALBUM, trackInfoAlbum);
    	outState.putString(BundleKeys.TRACK_INFO_ARTIST, trackInfoArtist);
    	outState.putString(BundleKeys.TRACK_INFO_YEAR, trackInfoYear);
    	outState.putString(BundleKeys.TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    	outState.putString(BundleKeys.TRACK_INFO_DESCRIPTION, trackInfoDescription);
    	
		// refreshing records a spinner still waiting for the menu, so onCreate can hand it on.
		outState.putBoolean(BundleKeys.START_PROGRESS_WHEN_ACTION_READY, refreshing);
		outState.putBoolean(BundleKeys.NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(BundleKeys.PLAYLIST_EXPANDABLE, playlistExpandable);
        
    	outState.putString(BundleKeys.STATUS_TEXT, statusText);
    }
    
    /** Binds to the audio service and sets up the broadcast receivers */
    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onStart(this);

        ThemeHelper.updateActionBar(getSupportActionBar(), themeId);
        
        playbackType = PodcastPreferences.getPlaybackMode(this);

        // bindPending blocks a second bind between bindService and the connection callback, and
        // onStop clears it together with bound.
        if (!bound && !bindPending) {
	        bindPending = true;
			// The START action and PLAYER_TYPE 3 ride on the bind intent; BIND_AUTO_CREATE creates
			// the service if it is not running.
			Intent intent = new Intent("com.mivorio.dev315366.app300122.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
        	bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }
        
        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters and clears it, so repeated starts do not register twice.
        if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioReceiver = new Radio41671$AudioServiceReceiver(this);
	        if (audioReceiver != null)
	        	registerReceiver(audioReceiver, filter);
        }
        
        if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio41671$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
	        	registerReceiver(ringtoneReceiver, filter);
        }
        
        if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300122.Radio41671.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app300122.Radio41671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app300122.Radio41671.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app300122.Radio41671.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app300122.Radio41671.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio41671$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
	        	registerReceiver(playlistReceiver, filter);
        }
	    
        // Fills in the controls for whatever the service is playing, if it is already bound.
        updateNowPlaying();
        
        AnalyticsHelper.onActivityStart(this, "Radio");
    }
    
    /** Unbinds from the audio service and cancels the broadcast receivers */
    @Override
    protected void onStop() {
    	super.onStop();

    	// An expandable playlist is saved unless the manager is already saving.
    	if (playlistExpandable && !Radio41671_PlaylistManager.isSaving(this)) {
    		savePlaylist();
    	}

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (timeCurrentView != null) {
            // Stops the one-second elapsed time updates.
            timeCurrentView.removeCallbacks(updateTimeRunnable);
        }
        // Unbinding also covers a bind still pending, because bindService has already registered
        // the connection.
        if (bound || bindPending) {
            unbindService(playerConnection);
            bound = false;
            bindPending = false;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        
        // Views are cleared so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        
        // Drops the spinner and any deferred request for it.
        hideRefreshing();
        
        AdManager.onStop(this);
        
      	AnalyticsHelper.onActivityStop(this);
    }
    
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
    
    private void savePlaybackState() {
    	// Saves the first visible row and its top offset. Example: row 5 scrolled up by 20 pixels
    	// saves 5 and -20, which updateList passes to setSelectionFromTop.
    	int listIndex = getListView().getFirstVisiblePosition();
    	View firstView = getListView().getChildAt(0);
    	int listTop = firstView == null ? 0 : firstView.getTop();
    	
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
            	editor.putInt("listIndex", listIndex);
            	editor.putInt("listTop", listTop);
            	
                // Player state and current index are saved only when a playlist exists.
                if (playlist != null) {
                	editor.putString("playerState", playlist.getPlayerState().name());
	            	editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
           		
	            editor.commit();
            }
        }
    }

	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
        // The mode is set on both the activity's and the service's playlist objects, and the
        // stored name is what getPlaylistMode reads first.
        if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
        }
        Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
    	if (audioServicePlaylist != null)
    		audioServicePlaylist.setPlaylistMode(playlistMode);
        
        // Save the user's choice for next time
        SharedPreferences preferences = getSharedPreferences(BundleKeys.AUDIO_ACTIVITY, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(BundleKeys.PLAYLIST_MODE, playlistMode.name());
                editor.commit();
            }
        }
        
        if (toastMessage != null && toastMessage.length() > 0)
        	showToast(toastMessage);
	}
	
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		// Repeat mode goes to the service, the activity's playlist and the preferences; the toast
		// shows only for a non-empty message.
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
		}
		
        // Save the user's choice for next time
        SharedPreferences preferences = getSharedPreferences(BundleKeys.AUDIO_ACTIVITY, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(BundleKeys.REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        
        if (toastMessage != null && toastMessage.length() > 0)
        	showToast(toastMessage);
	}
	
	private void showToast(String message) {
        if (message == null || message.length() == 0) 
            return;

        // The Toast is created once and its text replaced on later calls.
        if (toast == null)
        	toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        
        if (toast != null) {
        	toast.setText(message);
        	toast.show();
        }
	}
	
	void updatePlayButtons(boolean isTrackPlaying) {
    	// Pause shows and play hides only while a track plays from the playlist the service holds.
    	// Example: a track playing from another list still leaves play visible.
    	boolean activePlaylist = isTrackPlaying && isPlayingPlaylist();
    	
		if (playButton == null)
    		playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
    		if (activePlaylist)
                playButton.setVisibility(View.GONE);
    		else
                playButton.setVisibility(View.VISIBLE);
		}

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
    		if (activePlaylist)
                pauseButton.setVisibility(View.VISIBLE);
    		else
                pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True when the service holds this activity's playlist, whether or not it is playing.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
    
	void setTrackTitle(String text) {
		// statusText is set even when the view is missing, so onSaveInstanceState keeps the title.
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	void setTimeText(String text) {
		if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
	    if (timeCurrentView != null)
	        timeCurrentView.setText(text);
	}

	/** Stops blinking the elapsed time and makes sure it is visible */
	void stopTimeBlink() {
		// Nothing is stopped until the time view has been looked up; the view is then forced
		// visible because blinking may have hidden it.
		if (progressTicker != null && timeCurrentView != null) {
			progressTicker.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/** Blinks the elapsed time while playback is paused */
	void startTimeBlink() {
		if (progressTicker != null)
			progressTicker.startBlinking();
	}

	void cancelCacheSyncTask() {
		// Cancels the task without clearing loadTask.
		if (loadTask != null)
			loadTask.cancel(true);
	}

	void startCacheSyncTask() {
		// Each call starts a new task and replaces the reference without cancelling an earlier
		// one.
		loadTask = new Radio41671LoadTask();
		loadTask.radio = this;
		loadTask.execute();
	}

	void resetProgress() {
		// Puts the seek bar and time text back to the start.
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeText("0:00");
	}

	/** Returns true if the given location has been downloaded into the audio cache */
	boolean isCached(String location) {
		// False when the cache service is unbound or the location is null or empty; otherwise the
		// cached file must exist on disk.
		return audioCacheService != null && location != null && location.length() > 0 && new File(audioCacheService.getLocalPath(location)).exists();
	}
    
	private boolean hasTelephony() {
		// A device with no TelephonyManager counts as having telephony; only PHONE_TYPE_NONE gives
		// false.
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Create sensible default share intent for use with ShareActionProvider
	 */
	private Intent buildShareIntent() {
		// Text priority: the active service's title (unless it is no_track) plus a shareable
		// location, then the activity's current item, then the app title in listening_to.
		String nowPlaying = "";

		Intent sendIntent = null;
		
		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
				nowPlaying = getString(R.string.listening_to, trackTitle);
			
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.hasShareableUri()) {
				if (nowPlaying.length() > 0)
					nowPlaying += " ";
				nowPlaying += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = getNowPlayingText(playlist.getCurrentItem());
		}
		
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(com.mivorio.dev315366.app300122.R.string.listening_to, ThemeHelper.getTitle(this, themeId));
		}
		
		sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        
        return sendIntent;
	}
	
	/**
	 * Example: title "Song", artist "A", album artist "B" and no album give "Song (A, B)", wrapped
	 * in listening_to. An empty title falls back to the location; a null item gives "".
	 */
	private String getNowPlayingText(AudioItem audioItem) {
		String retValue;
		
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
	    		String artist = audioItem.getTrackArtist();
	    		String album = audioItem.getAlbum();
	    		// genre holds the album artist and is the last part inside the brackets.
	    		String genre = audioItem.getAlbumArtist();
	
	    		boolean hasArtist = artist != null && artist.length() > 0;
	    		boolean hasAlbum = album != null && album.length() > 0;
	    		boolean hasGenre = genre != null && genre.length() > 0;
	    		
				// The present parts are joined with ", " inside brackets. Example: only album "X"
				// turns "Song" into "Song (X)".
				if (hasArtist || hasAlbum || hasGenre) {
					String fullDescription = title + " (";
					if (hasArtist) {
						fullDescription += artist;
						if (hasAlbum)
							fullDescription += ", " + album;
						if (hasGenre)
							fullDescription += ", " + genre;
					} else {
						if (hasAlbum) {
							fullDescription += album;
							if (hasGenre)
								fullDescription += ", " + genre;
						} else if (hasGenre)
							fullDescription += genre;
					}
					fullDescription += ")";
					title = fullDescription;
				}

				// A shareable location follows the text after a space.
				if (audioItem.hasShareableUri()) {
					if (title.length() > 0)
						title += " ";
					title += audioItem.getUri();
				}
			} else {
				// Without a title the location alone is used, or nothing when it is empty.
				title = audioItem.getUri();
				if (title == null || title.length() == 0)
					title = "";
				else
					title = audioItem.getUri();
			}
			
			retValue = title;
		} else {
			retValue = "";
		}
		
		// Empty results stay empty so callers can substitute their own fallback.
		return retValue.length() > 0 ? getString(com.mivorio.dev315366.app300122.R.string.listening_to, retValue) : "";
	}

	final void expandPlaylist() {
        // Builds a playlist without track resources using the current shuffle mode, makes it the
        // manager's current playlist and asks the manager to expand it from the resource arrays
        // and save it to the JSON file afterwards; PlaylistManagerReceiver handles the
        // PLAYLIST_EXPANDED answer.
        Intent expandIntent = new Intent("com.mivorio.dev315366.app300122.Radio41671.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio41671_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
			.setBaseFolder("Radio41671/radio_playlist_300122_315366_41671")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClass(getClass().getName())
			.build();
		
        if (playlist != null) {
        	Radio41671_PlaylistManager.setCurrentPlaylist(playlist);
        	
		    expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev315366.app300122.R.array.Radio41671_track_files);
		    expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev315366.app300122.R.array.Radio41671_track_titles);
		    expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev315366.app300122.R.array.Radio41671_track_descriptions);
		    expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev315366.app300122.R.array.Radio41671_track_types);

		    expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41671_playlist.json");
		    expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		    
			startService(expandIntent);
            
		    showRefreshing();
        } else {
        	// If no playlist could be built, the current list is shown again instead.
        	Toast.makeText(this, com.mivorio.dev315366.app300122.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
        }
	}
	
	final PlaylistMode getPlaylistMode() {
		// A saved mode wins, then the activity's playlist, then the service's, then SEQUENTIAL; a
		// stored name that is not a PlaylistMode makes valueOf throw.
		String savedMode = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode retValue = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (retValue == null) {
			if (playlist != null)
				retValue = playlist.getPlaylistMode();
			else if (audioService != null)
				retValue = audioService.getPlaylistMode();
			else
				retValue = PlaylistMode.SEQUENTIAL;
		}
		
		return retValue;
	}

	final void hideRefreshing() {
		// Clearing refreshing also cancels a spinner still waiting for the menu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		refreshing = false;
	}

	private void showRefreshing() {
		// With the refresh item present the spinner shows now; otherwise the flag defers it to
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshing = false;
		} else {
			// Shown once the refresh action has been created
			refreshing = true;
		}
	}

	private void loadPlaylist(long maxAgeInMillis) {
	    // The manager reads the JSON file with the given maximum age; PlaylistManagerReceiver
	    // adopts the result on PLAYLIST_LOADED and falls back to expandPlaylist on
	    // PLAYLIST_NOT_LOADED.
	    Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41671.PlaylistManager.action.LOAD", null, this, Radio41671_PlaylistManager.class);
	    intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41671_playlist.json");
	    intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
	    startService(intent);
	}

	final void savePlaylist() {
		// The playlist is published as the manager's current playlist before the save request is
		// sent.
		Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41671.PlaylistManager.action.SAVE", null, this, Radio41671_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41671_playlist.json");
		Radio41671_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Make sure list is showing up-to-date version of playlist found within activity and
	 * restores the saved scroll position
	 */
	void updateList(ListView list) {
		// The adapter is created on first use and otherwise given the new playlist.
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio41671));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			
			// Restores the scroll position saved by savePlaybackState, starting at row 0 when none
			// was saved.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
	        if (settings != null) {
            	int listIndex = settings.getInt("listIndex", 0);
            	int listTop = settings.getInt("listTop", 0);
	            getListView().setSelectionFromTop(listIndex, listTop);
	        }
			
			// A pending sync plays track 0 when the service is stopped, or paused on another
			// playlist; && binds tighter than ||, so a stopped service triggers it whatever the
			// playlist. The flag is then cleared.
			if (syncPending && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
					playTrack(0);
				}
				syncPending = false;
			}
		}
	}
	
	private void setRingtone(int trackIndex, int ringtoneType) {
		// Checks run in order: mounted external storage, a playlist, a valid index, not a live
		// stream, and telephony for ringtones; each failure shows its own toast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(com.mivorio.dev315366.app300122.R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, com.mivorio.dev315366.app300122.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
		                Intent intent = new Intent(this, SetRingtoneService.class);
		                intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", audioItem);
		                intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		                intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		                this.startService(intent);
					}
				} else {
			    	Toast.makeText(this, com.mivorio.dev315366.app300122.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
		    	Toast.makeText(this, com.mivorio.dev315366.app300122.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(com.mivorio.dev315366.app300122.R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {
		// Only the three RingtoneManager types used by the context menu are accepted; any other
		// value throws.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(com.mivorio.dev315366.app300122.R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(com.mivorio.dev315366.app300122.R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(com.mivorio.dev315366.app300122.R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	private void playTrack(int trackIndex) {
    	// The list adapter is indexed with the same trackIndex, so list rows and playlist indexes
    	// must match; nothing plays when the service is unbound or the row is empty.
    	if (playlist != null) {
    		playlist.setCurrentIndex(trackIndex);
        }

    	AudioItem selectedItem = (AudioItem)getListAdapter().getItem(trackIndex);
        if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
	        audioService.absolveUserInteraction();
	        audioService.doubtUserInteraction(false);
		
        	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        	intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", trackIndex);
        	startService(intent);

        	// Clearing the view makes updateNowPlaying set the new title.
        	trackTitleView = null;
        	
        	// When not yet bound, the play intent also serves as the bind intent; otherwise the
        	// controls update at once.
        	if (!bound) {
        		bindPending = true;
        		bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        	} else {
        		updateNowPlaying();
        	}
        }
    }
    
	/** Hands the given playlist to the audio service, keeping the track it is playing current */
    void syncPlaylist(Playlist newPlaylist) {
    	if (audioService != null && newPlaylist != null) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    		if (servicePlaylist != null) {
    			Playlist.synchronizeState();
    			// If the service holds something other than the activity's previous playlist, the
    			// new one is handed over only when it is the same playlist; otherwise the method
    			// returns and the service keeps its own.
    			if (!servicePlaylist.sameAs(this.playlist)) {
    				if (!servicePlaylist.isSamePlaylist(newPlaylist))
    					return;
    				
            		// The service's index is kept while it still points at the item playing;
            		// otherwise that item is searched in the new playlist by item, then by
            		// location, giving -1 when nothing matches.
            		int activeIndex = servicePlaylist.getCurrentIndex();
            		if (activeIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(activeIndex), audioService.getCurrentItem())) {
            			AudioItem activeItem = audioService.getCurrentItem();
            			if (activeItem != null) {
            				activeIndex = newPlaylist.indexOf(activeItem);
            				if (activeIndex == -1)
            					activeIndex = newPlaylist.indexOfUri(activeItem.getUri());
            			} else {
            				activeIndex = -1;
            			}
            		}
            		
            		// An index of -1 or one out of range leaves the new playlist's index
            		// unchanged.
            		if (newPlaylist.isValidIndex(activeIndex))
            			newPlaylist.setCurrentIndex(activeIndex);
    			}
    			newPlaylist.setPlaybackState(audioService.getState());
    		}
    		// Also reached when the service had no playlist, in which case the new one is handed
    		// over unchanged.
    		audioService.setPlaylist(newPlaylist);
    		audioService.absolveUserInteraction();
    	}
    }
    
    final void updateNowPlaying() {
    	// Acts only while the service holds this playlist.
    	if (audioService != null && isPlayingPlaylist()) {
    		if (audioService.isActive()) {
			    // The title is written only when trackTitleView is unset, which onStop and
			    // playTrack arrange.
			    if (trackTitleView == null)
		            setTrackTitle(audioService.getNowPlayingText());
			        	
				if (seekBar == null)
					seekBar = (SeekBar)findViewById(R.id.seekbar);
				if (seekBar != null)
					seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
		        // A position of -1 shows 0:00.
		        if (position != -1)
		            setTimeText(TimeFormatter.format(position));
		        else
		            setTimeText("0:00");
		    
		    	if (audioService.isPlaying() && timeCurrentView != null) {
	        	    // Removing first keeps a single pending tick, even when this runs repeatedly.
	        	    timeCurrentView.removeCallbacks(updateTimeRunnable);
	        	    timeCurrentView.postDelayed(updateTimeRunnable, 1000L);
		    	}
	    	} else {
                setTimeText("0:00");
	    	}

	    	updatePlayButtons(audioService.isPlaying());
    	}
	}

	/**
	 * Keys for the saved instance state, plus the preferences file and the keys for playlist and
	 * repeat modes.
	 */
	public static interface BundleKeys {
		static final String GETTING_TRACK_INFO = "GettingTrackInfo";
		static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
		static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
		static final String TRACK_INFO_TITLE = "TrackInfoTitle";
		static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
		static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
		static final String TRACK_INFO_YEAR = "TrackInfoYear";
		static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
		static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
		static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
		static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
		static final String STATUS_TEXT = "StatusText";
		static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
		static final String PLAYLIST_MODE = "PLAYLIST_MODE";
		static final String REPEAT_MODE = "REPEAT_MODE";
		static final String AUDIO_ACTIVITY = "com.mivorio.dev315366.app300122.AudioActivity";
	}

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	public static interface DialogId {
		static final int ABOUT = 0;
		static final int TRACK_INFO = 2;
		static final int GET_TRACK_INFO = 3;
	}
}
