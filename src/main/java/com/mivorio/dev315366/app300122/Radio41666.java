/*
 * List screen for one radio station's playlist, built on SherlockListActivity. onCreate either
 * asks the playlist manager service to load or expand a stored playlist or builds one straight
 * from resource arrays; onStart binds the audio service and registers three broadcast receivers,
 * and onStop saves, unbinds and unregisters them again. The receivers call back into the
 * package-visible fields and methods here, such as playlist, audioService, seekBar, setTrackTitle
 * and refreshPlaybackUi. Clicks on rows, buttons, the options menu and the context menu mostly
 * send action intents to the audio service, while list position, playlist mode and repeat mode
 * persist in shared preferences.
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
import android.graphics.Color;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

public class Radio41666 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugEnabled = true;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Shared by all instances; decides in onCreate whether the action bar home button acts as up
	 * for the "list" screen.
	 */
	private static HomeUpChecker themeHelper = new HomeUpChecker();
	/**
	 * Inflated when the track info dialog is created, then reused by onPrepareDialog to fill its
	 * fields and by onSaveInstanceState to read the scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Added to every list position to turn it into a playlist index, in list clicks and in both
	 * context menu methods.
	 */
	private int positionOffset;
	/**
	 * Set only when the refresh action stays in the menu; null otherwise, which makes
	 * showProgressIndicator defer instead of showing.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a progress request made before the refresh item existed; onCreateOptionsMenu replays
	 * it, and it is saved across recreation under "StartProgressWhenActionReady".
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the refresh action is kept in the options menu; set in onCreate when the playlist
	 * uses expandable storage and restored from the saved bundle.
	 */
	private boolean needRefreshAction;
	/**
	 * When true the playlist goes through the playlist manager service (load, expand, save)
	 * instead of being built from resources each time.
	 */
	private boolean playlistExpandable;
	private boolean retainingInstance;
	/**
	 * List scroll state restored by onRestoreInstanceState, applied once in onResume and then
	 * cleared so later resumes keep the current scroll.
	 */
	private Parcelable listState;
	/**
	 * Read from podcast preferences on each onStart.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;

	/**
	 * Package-visible so the receivers and helper classes can reach it; onDestroy clears it, and
	 * code here tests it for null before use.
	 */
	AudioService audioService;
	boolean serviceReady;
    /**
     * Set when a bind request is sent, so onStart and playTrack do not bind twice; onStop unbinds
     * when this or serviceBound is set and clears both.
     */
    private boolean serviceStarting = false;

	/**
	 * The playlist shown in the list; the playlist manager receiver replaces it when a load or
	 * expansion finishes.
	 */
	Playlist playlist;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView backgroundImage;
	/**
	 * Flags deciding which context menu entries appear and which selections are acted on;
	 * shareMenuEnabled false removes the share action from the options menu.
	 */
	private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuEnabled = false;

	/**
	 * When true, refreshList starts track 0 if the service is idle or stopped on another playlist;
	 * onCreate clears it.
	 */
	boolean pendingInitialSync;
    AudioCacheService audioCacheService;
    boolean ready = false;
	boolean showingTrackInfo;
	/**
	 * Item whose track info is being fetched; onPrepareDialog starts the fetch for it, and it is
	 * saved under "GettingTrackInfo" and restored in onCreate.
	 */
	AudioItem pendingTrackInfoItem;
   	/**
   	 * Scroll offset of the track info dialog, saved while the dialog is showing and restored with
   	 * the bundle.
   	 */
   	int trackInfoScrollY;
	/**
	 * Track info texts; onPrepareDialog shows a field with its heading only when its text is
	 * non-empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Posts error runnables to the main thread so they run after the current dialog callback
	 * returns.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Running track info fetch; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * -1 means no theme chosen yet, in which case onCreate picks the default theme.
	 */
	int themeIndex = -1;
    private int displayRotation = -1;

	/**
	 * Cache sync task started by startCacheSyncTask and cancelled by cancelCurrentCacheSyncTask
	 * and onStop.
	 */
	private Radio41666CacheSyncTask expandTask;
    AudioCache pendingLoader;
    /**
     * Package-visible views the receivers update; onStop nulls seekBar and trackTitleView, and the
     * setters look views up again when they are null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists, and saved and
     * restored under "StatusText".
     */
    String statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Playback controls are inflated into a ViewStub of the list layout; if inflation yields
		// nothing, the stub is hidden.
		setContentView(com.mivorio.dev315366.app300122.R.layout.audio_list);
		ViewStub viewStub = (ViewStub) findViewById(com.mivorio.dev315366.app300122.R.id.music_controls);
        if (viewStub != null) {
        	viewStub.setLayoutResource(com.mivorio.dev315366.app300122.R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated view keeps the id given in its own layout.
            viewStub.setInflatedId(-1);
            View v = viewStub.inflate();
            if (v == null) {
                viewStub.setVisibility(View.GONE);
            } else {
    			TextView titleView = (TextView) v.findViewById(com.mivorio.dev315366.app300122.R.id.track_title);
              	if (titleView != null) {
    				try {
       					// Color.parseColor throws IllegalArgumentException on a string it cannot
       					// parse, which is why the call is wrapped.
       					int parsedColor = Color.parseColor("#bebebe");
       					titleView.setTextColor(parsedColor);
    				}
    				catch (IllegalArgumentException iae) {
    					// Ignore
    				}
    			}
            }
        }
        // Buttons are looked up only while still null; onClick dispatches all of them by view id.
        if (playButton == null) {
	    	playButton = (ImageButton) findViewById(com.mivorio.dev315366.app300122.R.id.play);
        }
        if (playButton != null) {
	        playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
	    	pauseButton = (ImageButton) findViewById(com.mivorio.dev315366.app300122.R.id.pause);
        }
        if (pauseButton != null) {
	        pauseButton.setOnClickListener(this);
        }
	    if (stopButton == null) {
	    	stopButton = (ImageButton) findViewById(com.mivorio.dev315366.app300122.R.id.stop);
        }
        if (stopButton != null) {
	        stopButton.setOnClickListener(this);
        }
        AnalyticsHelper.initialize(this);

	    if (themeIndex == -1) {
    		themeIndex = ThemeHelper.getDefaultTheme(this);
	    }
	    ActionBar ab = getSupportActionBar();
	    if (ab != null) {
	    	ThemeHelper.setupHomeButton(ab, false, themeHelper.shouldUseHomeAsUp(this, "list"));
		    ThemeHelper.applyTheme(this, ab, themeIndex);
		}
		ListView v = getListView();
	    // Long presses on rows open the menu built by onCreateContextMenu.
	    registerForContextMenu(v);
	    backgroundImage = (ImageView) findViewById(com.mivorio.dev315366.app300122.R.id.background_image);
	    if (backgroundImage != null) {
	    	ImageLoader.loadImage(backgroundImage, getResources(), com.mivorio.dev315366.app300122.R.drawable.radio41666_background_image);
	    }
	    View frosting = findViewById(com.mivorio.dev315366.app300122.R.id.background_frosting);
		if (frosting != null) {
			// ARGB colour whose alpha byte 0x7F makes it about half opaque over the background
			// image.
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean trackInfoRequested;
		// Restores track info and progress state after recreation; trackInfoRequested notes that
		// the track info dialog was open or being fetched.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoRequested = pendingTrackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Shows the title from before recreation right away, before any service broadcast
			// arrives.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoRequested = false;
		}

		// Autostart is off at creation; refreshList starts track 0 only if this is set later.
		pendingInitialSync = false;

		// If the playlist manager is still loading or expanding for an earlier instance, no new
		// request is sent; its result arrives through the playlist receiver.
		boolean playlistManagerBusy = Radio41666_PlaylistManager.isLoadingOrExpanding(this);
		if (!playlistManagerBusy) {
			playlistExpandable = Playlist.hasExpandableStorage(this, com.mivorio.dev315366.app300122.R.array.Radio41666_track_types, com.mivorio.dev315366.app300122.R.array.Radio41666_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Stored playlists up to a day old are requested; with track info open or pending,
				// 0 is passed instead.
				long maxAge = DateUtils.DAY_IN_MILLIS;
				if (showingTrackInfo || trackInfoRequested) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			}
			else {
				// Without expandable storage the playlist is built directly from the track
				// resource arrays and shown at once.
				playlist = new PlaylistBuilder(this).
						setBaseFolder("Radio41666/radio_playlist_300122_315366_41666").
						setTrackResources(this, com.mivorio.dev315366.app300122.R.array.Radio41666_track_files, com.mivorio.dev315366.app300122.R.array.Radio41666_track_titles, com.mivorio.dev315366.app300122.R.array.Radio41666_track_descriptions, com.mivorio.dev315366.app300122.R.array.Radio41666_track_types).
						setExpandMode(ExpandMode.AUTOMATIC).
						setPlaylistMode(getPlaylistMode()).
						setRepeatMode(RepeatMode.OFF).
						setOwnerClass(getClass().getName()).
						build();
				refreshList(v);
			}
		}
		else {
			// Only a first start reads the expandable flag here; after recreation the restored
			// flag is kept.
			if (savedInstanceState == null) {
				// Read playlistExpandable flag on first startup
				playlistExpandable = Playlist.hasExpandableStorage(this, com.mivorio.dev315366.app300122.R.array.Radio41666_track_types, com.mivorio.dev315366.app300122.R.array.Radio41666_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion still running gets its spinner back; showProgressIndicator defers it
			// until the menu exists.
			if (Radio41666_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.onCreate(this);
        AppStarter.start(this);
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
	}

    @Override
	protected void onStart() {
		super.onStart();
		AdManager.onStart(this);
		ThemeHelper.updateActionBar(getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getPlaybackMode(this);
		// Binds once per start; serviceStarting stays set until onStop unbinds.
		if (!serviceBound && !serviceStarting) {
			serviceStarting = true;
			Intent serviceIntent = new Intent("com.mivorio.dev315366.app300122.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
        // Each receiver is created and registered only if absent; onStop unregisters and nulls all
        // three, so each start and stop pair registers each receiver once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio41666$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
		if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio41666$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
		if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300122.Radio41666.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41666.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41666.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41666.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41666.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio41666$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Brings the controls in line with the service when it already holds this playlist.
        refreshPlaybackUi();

		AnalyticsHelper.onActivityStart(this, "Radio");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on return: an EXPANDED status runs the expansion
		// again, SAVED reloads with a day's maximum age, and any other status leaves the playlist
		// as it is.
		if (playlistExpandable) {
			AdManager.onRestart();
			PlaylistStatus status = Radio41666_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved scroll state is applied once and then dropped.
		if (listState != null) {
			ListView v = getListView();
			v.onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onResume(this);
    }

	@Override
	protected void onPause() {
		AdManager.onPause(this);
   		super.onPause();
	    // List position and player state go to preferences on every pause, so refreshList can
	    // restore them later.
	    saveListState();
	    retainingInstance = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	    // Save the playlist for next time
	    if (playlistExpandable && !Radio41666_PlaylistManager.isSavingOrExpanding(this)) {
		    savePlaylist();
	    }

        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }
        if (currentTimeView != null) {
            // Stops the once-a-second time update posted by refreshPlaybackUi.
            currentTimeView.removeCallbacks(timeUpdateRunnable);
        }
        // Either flag means a bind request is outstanding, so both are cleared together after
        // unbinding.
        if (serviceBound || serviceStarting) {
           	unbindService(audioConnection);
           	serviceBound = false;
            serviceStarting = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Views are dropped so receivers and setters look them up afresh; refreshPlaybackUi
        // rewrites the title only while trackTitleView is null.
        trackTitleView = null;
        seekBar = null;
	    // Clears the spinner together with any deferred request to show it.
	    hideProgressIndicator();
	    AdManager.onStop(this);
	    AnalyticsHelper.onActivityStop(this);
	}

	@Override
	protected void onDestroy() {
	    AdManager.onDestroy(this);
	    super.onDestroy();

	    AudioService service = audioService;

	    // A running track info fetch is cancelled and its pending item dropped.
	    if (trackInfoTask != null) {
	    	trackInfoTask.cancel(true);
	    	trackInfoTask = null;
	    }
	    pendingTrackInfoItem = null;
	    audioService = null;
	    if (backgroundImage != null) {
	    	// Drawables are detached from the background view before the reference is dropped.
	    	backgroundImage.setImageDrawable(null);
	    	backgroundImage.setBackgroundDrawable(null);
	    	backgroundImage = null;
	    }
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
        AdManager.onBackPressed(this);
	    super.onBackPressed();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    // Restore UI state from the savedInstanceState.
	    // This bundle has also been passed to onCreate.
	    super.onRestoreInstanceState(savedInstanceState);
	    // Held in listState and applied in onResume.
	    listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
		ListView v = getListView();
		// Also kept in the field, so onResume reapplies it if the activity resumes without being
		// recreated.
		listState = v.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is written only while the dialog is showing.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// Stored under a different key name; onCreate reads it back from
		// "StartProgressWhenActionReady".
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(com.mivorio.dev315366.app300122.R.menu.radio_list_options_menu, menu);
	    // The share provider gets its intent now, so the shared text reflects playback at the
	    // moment the menu is built.
	    if (shareMenuEnabled) {
	    	MenuItem shareMenuItem = menu.findItem(com.mivorio.dev315366.app300122.R.id.share);
	    	if (shareMenuItem != null) {
	    		ShareActionProvider shareAction = (ShareActionProvider) shareMenuItem.getActionProvider();
	    		shareAction.setShareHistoryFileName("share_history.xml");
	    		shareAction.setShareIntent(createShareIntent());
	    	}
	    }
	    else {
		    menu.removeItem(com.mivorio.dev315366.app300122.R.id.share);
	    }
	    ThemeHelper.inflateCommonMenu(inflater, menu);
		// The refresh item is kept only when needed; a progress request made earlier is replayed
		// now that refreshMenuItem exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(com.mivorio.dev315366.app300122.R.id.refresh);
			if (refreshInProgress) {
				showProgressIndicator();
			}
		}
		else {
			refreshMenuItem = null;
		    menu.removeItem(com.mivorio.dev315366.app300122.R.id.refresh);
		}
	    return super.onCreateOptionsMenu(menu);
  	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemHandled = true;
		switch (item.getItemId()) {
			case com.mivorio.dev315366.app300122.R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			// Saves the list position before expanding, so refreshList can restore it when the
			// expanded playlist arrives.
			case com.mivorio.dev315366.app300122.R.id.refresh:
				saveListState();
				expandPlaylist();
                AnalyticsHelper.sendEvent("Radio", "Refresh", "Radio41666");
				AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);
				break;
			case com.mivorio.dev315366.app300122.R.id.share:
	    		{
	    			Intent share = createShareIntent();
	       			startActivity(share);
	    		}
				break;
		        // Shuffle changes leave itemHandled false so ThemeHelper and the superclass also
		        // see the item; repeat changes do so only when there is no playlist.
		        case com.mivorio.dev315366.app300122.R.id.shuffle_mode_on:
		        	setPlaylistMode(PlaylistMode.SHUFFLE, null);
		        	itemHandled = false;
		        	break;

		        case com.mivorio.dev315366.app300122.R.id.shuffle_mode_off:
		        	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		        	itemHandled = false;
		        	break;

		        case com.mivorio.dev315366.app300122.R.id.repeat_mode_all:
		        	if (playlist != null) {
	        			setRepeatMode(RepeatMode.ALL_TRACKS, null);
		        	}
		        	else {
		        		itemHandled = false;
		        	}
		        	break;
	
		        case com.mivorio.dev315366.app300122.R.id.repeat_mode_single:
	        		if (playlist != null) {
	        			setRepeatMode(RepeatMode.ONE_TRACK, null);
	        		}
	        		else {
	        			itemHandled = false;
	        		}
	        		break;

		        case com.mivorio.dev315366.app300122.R.id.repeat_mode_off:
	        		if (playlist != null) {
	        			setRepeatMode(RepeatMode.OFF, null);
	        		}
	        		else {
	        			itemHandled = false;
	        		}
	        		break;

		        case com.mivorio.dev315366.app300122.R.id.goto_current_track:
		        	if (playlist != null) {
		        		AudioService service = audioService;
	            	}
	              	Toast.makeText(this, com.mivorio.dev315366.app300122.R.string.no_current_track, Toast.LENGTH_LONG).show();
		        	break;
		        	
		        default:
		        	itemHandled = false;
		        	break;
	    }
	    // Unhandled items go first to ThemeHelper, then to the superclass.
	    if (!itemHandled) {
	    	itemHandled = ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	    }
	    return itemHandled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Entries are added only for rows whose adjusted index is valid in the playlist.
		int index = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem selectedItem = playlist.getItem(index);
			if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                // Group ids choose the action in onContextItemSelected (6 info, 1 ringtone, 2
                // notification, 3 alarm, 4 share); the item id carries the unadjusted row
                // position.
                menu.add(6, info.position, 0, com.mivorio.dev315366.app300122.R.string.audio_context_menu_track_info);
			}
			else {
                menu.setHeaderTitle(com.mivorio.dev315366.app300122.R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs isTelephonyUnavailable() to return true.
			if (ringtoneAllowed && isTelephonyUnavailable()) {
	        	menu.add(1, info.position, 0, com.mivorio.dev315366.app300122.R.string.audio_context_menu_ringtone);  // group, item id, order, title
			}
			if (notificationAllowed) {
	        	menu.add(2, info.position, 0, com.mivorio.dev315366.app300122.R.string.audio_context_menu_notification_sound);  // group, item id, order, title
			}
			if (alarmAllowed) {
	        	menu.add(3, info.position, 0, com.mivorio.dev315366.app300122.R.string.audio_context_menu_alarm_sound);  // group, item id, order, title
			}
			if (shareAllowed) {
	        	menu.add(4, info.position, 0, com.mivorio.dev315366.app300122.R.string.audio_context_menu_share);  // group, item id, order, title
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean itemHandled = true;
		// The row position stored as item id by onCreateContextMenu; -1 is left to the superclass.
		int relativePosition = item.getItemId();
		if (relativePosition != -1) {
			int absolutePosition = relativePosition + positionOffset;
			switch (item.getGroupId()) {
				// Each permission flag is checked again at selection time, not only when the menu
				// was built.
				case 1:
					if (ringtoneAllowed) {
						setRingtone(absolutePosition, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationAllowed) {
						setRingtone(absolutePosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmAllowed) {
						setRingtone(absolutePosition, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareAllowed) {
						Intent share = null;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(absolutePosition);
							if (selectedItem != null) {
	                        	// Empty text from formatNowPlaying is replaced by listening_to
	                        	// with the station title.
	                        	String message = formatNowPlaying(selectedItem);
	                        	if (message.length() == 0) {
	                        	    String station = ThemeHelper.getTitle(this, themeIndex);
	                        	    message = getString(com.mivorio.dev315366.app300122.R.string.listening_to, station);
	                        	}
								share = new Intent(Intent.ACTION_SEND);
								share.setType("text/plain");
			                    share.putExtra(Intent.EXTRA_TEXT, message);
							}
							else {
								Toast.makeText(this, com.mivorio.dev315366.app300122.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, com.mivorio.dev315366.app300122.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (share != null) {
	       					startActivity(share);
	        			}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(absolutePosition);
						if (selectedItem != null) {
							selectedItem.getType().isLiveStream();
							// The fetch itself starts in onPrepareDialog when the progress dialog
							// is shown.
							pendingTrackInfoItem = selectedItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				// Groups 11 and 12 download a downloadable, non-live track, 11 with autoplay and
				// 12 without; a bound cache service is called directly, otherwise the request goes
				// out as a DOWNLOAD intent.
				case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(absolutePosition);
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            AnalyticsHelper.sendEvent("Radio", "Play", "Radio41666");
                        }
                    }
                    break;
				case 12:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(absolutePosition);
						if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(selectedItem.getUri(), false, false);
							}
							else {
		                        Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
		                        intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", selectedItem.getUri());
		                        intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
	                            startService(intent);
							}
						}
					}
					break;
				// Cancelling needs the bound cache service; there is no intent fallback.
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem selectedItem = playlist.getItem(absolutePosition);
                        if (selectedItem != null) {
	                        audioCacheService.cancelDownload(selectedItem.getUri());
                        }
					}
					break;
				// Groups 14 and 15 both play the row's track.
				case 14:
					playTrack(absolutePosition);
					AnalyticsHelper.sendEvent("Radio", "Play", "Radio41666");
					break;
				case 15:
					// Play item from playlist
					playTrack(absolutePosition);
					AnalyticsHelper.sendEvent("Radio", "Play", "Radio41666");
					break;
				// Pause and stop act only when the row is the current track of the playlist the
				// service holds.
				case 16:
					// Pause audio
	    			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
	    				if (playlist.isCurrentIndex(absolutePosition)) {
	    					audioService.absolveUserInteraction();
	    					audioService.doubtUserInteraction(false);
			    	    	Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Radio41666.this, audioService.getClass());
			   	    		startService(pauseIntent);
	    				}
	    			}
	    			break;
				case 17:
					// Stop playback
	    			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
	    				if (playlist.isCurrentIndex(absolutePosition)) {
	    					audioService.absolveUserInteraction();
	    					audioService.doubtUserInteraction(false);
			    	    	Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio41666.this, audioService.getClass());
			   	    		startService(stopIntent);
	    				}
	    			}
	    			break;
				case 18:
                    if (audioService != null && playlist != null) {
                        boolean needRefresh = false;
                        // The track the service is playing is released before it is queued for the
                        // cache. Any other row is queued only when the cache service is
                        // present.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(absolutePosition)) {
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
                            audioService.releasePlayer();

                        	if (audioCacheService != null) {
                        		audioCacheService.putItem(playlist.getEntry(absolutePosition), 0, CacheState.QUEUED);
                        	}
                            needRefresh = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.putItem(playlist.getEntry(absolutePosition), 0, CacheState.QUEUED);
                            needRefresh = true;
                        }
                        // The list is redrawn only if something was queued.
                        if (needRefresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
	    			break;
				// Deletes the cached copy, through the bound cache service when present or a
				// DELETE intent otherwise.
				case 19:
			        if (playlist != null) {
				        AudioItem selectedItem = playlist.getItem(absolutePosition);
                    	if (selectedItem != null) {
                        	if (audioCacheService != null) {
	                            audioCacheService.deleteCachedFile(selectedItem.getUri());
                        	}
                        	else {
	                        	Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
	                        	intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", selectedItem.getUri());
	                            startService(intent);
                        	}
                    	}
			        }
                    break;
				default:
					itemHandled = super.onContextItemSelected(item);
					break;
			}
		}
		else {
			itemHandled = super.onContextItemSelected(item);
		}
		return itemHandled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialog.createDialog(this);
				break;
			case DIALOG_TRACK_INFO:
	    	    LayoutInflater factory = LayoutInflater.from(this);
	    	    // Kept in trackInfoView so onPrepareDialog can fill the same view each time the
	    	    // dialog is shown.
	    	    trackInfoView = factory.inflate(com.mivorio.dev315366.app300122.R.layout.audio_track_info, null);
	    	    dialog = new AlertDialog.Builder(this)
	    	        .setTitle(com.mivorio.dev315366.app300122.R.string.track_info_dialog_title)
	    	        .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Radio41666TrackInfoClickListener(this))
                    .setOnCancelListener(new Radio41666TrackInfoCancelListener(this))
        		   .create();
	    		break;
	    	case DIALOG_GETTING_TRACK_INFO:
	    		// Indeterminate spinner shown while track info loads.
	    		ProgressDialog pd = new ProgressDialog(this);
	    		dialog = pd;
	    		pd.setMessage(getString(com.mivorio.dev315366.app300122.R.string.getting_track_info));
	    		pd.setIndeterminate(true);
	    		pd.setOnCancelListener(new Radio41666CancelTrackInfoTaskListener(this));
	    		break;
	    	default:
	    		dialog = super.onCreateDialog(id);
	    		break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				// An empty or missing title shows track_has_no_title instead.
				TextView titleView = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					}
					else {
						titleView.setText(getString(com.mivorio.dev315366.app300122.R.string.track_has_no_title));
					}
				}
				// Artist, album, year, shoutcast and description follow one pattern: heading,
				// divider line and text are all shown when the text is non-empty and all set GONE
				// otherwise, so an empty field leaves no gap.
				View artistHeading = trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);	
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);	
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.album_heading);
				View albumLine = trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);	
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);	
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.year_heading);
				View yearLine = trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);	
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);	
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);	
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);	
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						final ScrollView sv = (ScrollView) trackInfoView.findViewById(com.mivorio.dev315366.app300122.R.id.scrollview);
						if (sv != null) {
							// Scrolling is posted to the view rather than done here, so it runs
							// after onPrepareDialog returns.
							sv.post(new Radio41666ScrollToPositionRunnable(this, sv));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);	
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);	
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
	  		// Chooses a fetch by item type: assets are read with ExtractMetadataTask, other
	  		// non-live items with InfoLoadTask, live streams with RemoteTrackInfoTask; each is
	  		// stored in trackInfoTask.
	  		AudioItem pending = pendingTrackInfoItem;
	  		if (pending != null) {
	  			boolean liveStream = pending.getType().isLiveStream();
	  			if (!liveStream) {
					pendingTrackInfoItem = pending;
					Radio41666TrackInfoMetadataCallback callback = new Radio41666TrackInfoMetadataCallback(this, pending);
					if (pending.isAsset()) {
						ExtractMetadataTask extractTask = new ExtractMetadataTask(callback);
						trackInfoTask = extractTask;
						try {
							String assetFilename = pending.getUri();
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "radio" and URI "a.mp3" open asset "radio/a.mp3"; a
							// null or empty folder leaves the URI unchanged.
							if (audioFolder != null && !"".equals(audioFolder)) {
								assetFilename = audioFolder + "/" + assetFilename;
							}
	        				extractTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetFilename) });
						}
	    	            catch (IOException e) {
							e.printStackTrace();
	    	                trackInfoTask = null;
	    	    	  		pendingTrackInfoItem = null;
	    	                if (uiHandler != null) {
	    	                	uiHandler.post(new Radio41666TrackInfoErrorRunnable(this, pending));
	    	                }
	    	            }
					}
					else {
						InfoLoadTask loadTask = new InfoLoadTask(callback);
						trackInfoTask = loadTask;
						loadTask.execute(new String[] { pending.getUri() });
					}
	  			}
	  			else {
					pendingTrackInfoItem = pending;
					StreamTrackInfoCallback callback = new StreamTrackInfoCallback(this, pending);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
	                trackInfoTask = remoteTask;
	                remoteTask.execute(new String[] { pending.getUri() });
		    	  }
	  		}
	  		else {
		  		// Without a pending item no fetch starts; an error runnable is posted and the
		  		// failure is reported to analytics.
		  		if (uiHandler != null) {
		  			uiHandler.post(new Radio41666UnableToGetTrackInfoRunnable(this));
		  		}
		  		AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
	  		}
	  	}
		else if (id == DIALOG_ABOUT) {
			AboutDialog.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int absolutePosition = position + positionOffset;
		// A negative index is skipped; any other row plays its track.
		if (absolutePosition >= 0) {
			playTrack(absolutePosition);
			AnalyticsHelper.sendEvent("Radio", "Play", "Radio41666");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
	    	if (id == com.mivorio.dev315366.app300122.R.id.play) {
	    		if (audioService != null) {
	    			// The play button hands this activity's playlist to the service and starts its
	    			// current track, or index 0 when there is no playlist.
	    			audioService.setPlaylist(playlist);
	    			audioService.absolveUserInteraction();
		    		Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		    		startIntent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
		    		startIntent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
	                startService(startIntent);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41666");
	    		}
	    	}
	    	else if (id == com.mivorio.dev315366.app300122.R.id.pause) {
	    		if (audioService != null) {
		    		// Pause and stop are sent whatever playlist the service holds.
		    		Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	                startService(pauseIntent);
	    		}
	    	}
	    	else if (id == com.mivorio.dev315366.app300122.R.id.stop) {
	    		if (audioService != null) {
			    	Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	            	startService(stopIntent);
	    		}
	    	}
	    	else if (id == com.mivorio.dev315366.app300122.R.id.prev) {
	    		// While the service holds this playlist, prev goes to the service; otherwise only
	    		// the local selection moves and the rows are redrawn.
	    		if (isPlayingThisPlaylist()) {
	    			Intent prevIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
	    			startService(prevIntent);
	    		}
	    		else {
	    			if (playlist != null) {
	    				playlist.previous();
	    				BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
	    			}
	    			else {
	        			Toast.makeText(this, com.mivorio.dev315366.app300122.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        		}
	    		}
	    	}
	    	else if (id == com.mivorio.dev315366.app300122.R.id.next) {
	    		if (isPlayingThisPlaylist()) {
	    			Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	    			startService(nextIntent);
	    		}
	    		else {
	    			if (playlist != null) {
	    				// Like prev, but moves forward with AdvanceMode.MANUAL.
	    				playlist.next(AdvanceMode.MANUAL);
	    				BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
	    			}
	    			else {
	        			Toast.makeText(this, com.mivorio.dev315366.app300122.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        		}
	    		}
	    	}
	    	else if (id == com.mivorio.dev315366.app300122.R.id.indicator_shuffle_box) {
	    		// Toggles the mode; any mode other than SEQUENTIAL switches to SEQUENTIAL.
	    		PlaylistMode mode = getPlaylistMode();
	    		if (mode == PlaylistMode.SEQUENTIAL) {
	    			setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
	    		}
	    		else {
	    			setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
	    		}
	    	}
	    	else if (id == com.mivorio.dev315366.app300122.R.id.indicator_repeat_box) {
	    		// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the mode
	    		// counts as OFF, so the first click selects ONE_TRACK.
	    		switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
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
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

    /**
     * Checked by onStart, onStop and playTrack; playTrack binds again when it is false.
     */
    boolean serviceBound = false;

    /**
     * Used for every bindService and unbindService call here, so onStop releases the same binding
     * that onStart or playTrack made.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection(this);

    private Radio41666$PlaylistManagerReceiver playlistReceiver;
    private Radio41666$AudioServiceReceiver audioServiceReceiver;
    private Radio41666$SetRingtoneReceiver ringtoneReceiver;
    private ServiceConnection playlistConnection = new Radio41666CacheServiceConnection(this);
    /**
     * Drives the paused-state blinking of the time text through startBlinking and stopBlinking.
     */
    ProgressTicker timeUpdater = new ProgressTicker(new BlinkVisibilityRunnable(this));
    /**
     * Posted 1000 ms ahead by refreshPlaybackUi while playing, and removed in onStop.
     */
    Runnable timeUpdateRunnable = new Radio41666ProgressUpdateRunnable(this);

    void updatePlayPauseButtons(final boolean playing) {
    	// Pause shows only when playing is true and the service holds this playlist; otherwise
    	// play shows. Example: a service playing another playlist leaves the play button visible.
    	boolean playList = playing && isPlayingThisPlaylist();
	    if (playButton == null) {
	    	playButton = (ImageButton) findViewById(com.mivorio.dev315366.app300122.R.id.play);
        }
        if (playButton != null) {
        	if (playList) {
    	    	playButton.setVisibility(View.GONE);
        	}
        	else {
    	    	playButton.setVisibility(View.VISIBLE);
        	}
        }
	    if (pauseButton == null) {
	    	pauseButton = (ImageButton) findViewById(com.mivorio.dev315366.app300122.R.id.pause);
        }
        if (pauseButton != null) {
        	if (playList) {
    	    	pauseButton.setVisibility(View.VISIBLE);
        	}
        	else {
    	    	pauseButton.setVisibility(View.GONE);
        	}
        }
    }

	/**
	 * Example: title "Song", album "A", artist "B", year "1999" gives "Song (A, B, 1999)". With
	 * only a year it gives "Song (1999)", and a shareable URI is added after a space. With no
	 * title the URI alone is used. A non-empty result is wrapped in the listening_to string; an
	 * empty one is returned as is.
	 */
	private String formatNowPlaying(AudioItem selectedItem) {
		String message = "";
		if (selectedItem != null) {
			String title = selectedItem.getTitle();
			if (title != null && title.length() > 0) {
				String album = selectedItem.getAlbum();
				String artist = selectedItem.getTrackArtist();
				String year = selectedItem.getYear();
				boolean includeAlbum = album != null && album.length() > 0;
				boolean includeArtist = artist != null && artist.length() > 0;
				boolean includeYear = year != null && year.length() > 0;
				message = title;
				if (includeAlbum || includeArtist || includeYear) {
					message += " (";
					if (includeAlbum) {
						message += album;
						if (includeArtist) {
							message += ", " + artist;
						}
						if (includeYear) {
							message += ", " + year;
						}
					}
					else if (includeArtist) {
						message += artist;
						if (includeYear) {
							message += ", " + year;
						}
					}
					else if (includeYear) {
						message += year;
					}
					message += ")";
				}
				if (selectedItem.hasShareableUri()) {
				    if (message.length() > 0) {
				    	message+= " ";
				    }
				    message += selectedItem.getUri();
				}
			}
			else {
				String uri = selectedItem.getUri();
				if (uri != null && uri.length() > 0) {
					message = selectedItem.getUri();
				}
			}
		}
		// An empty result stays unwrapped so the share code can substitute the station title.
		if (message.length() == 0) {
			return message;
		}
		return getString(com.mivorio.dev315366.app300122.R.string.listening_to, message);
	}

	final boolean isPlayingThisPlaylist() {
		// Package-visible test the receivers use to ignore broadcasts about other playlists.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isTelephonyUnavailable() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Returns true when there is no TelephonyManager or the phone type is anything other than
        // PHONE_TYPE_NONE.
        return tm == null || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private Intent createShareIntent() {
		String message = "";
		// An active service shares its now-playing text (unless empty or no_track) plus the
		// current item's shareable URI; otherwise the playlist's current item is formatted; if
		// neither gives text, the station title is used. Example: text "Song" with no shareable
		// URI gives listening_to applied to "Song".
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(com.mivorio.dev315366.app300122.R.string.no_track))) {
				message = getString(com.mivorio.dev315366.app300122.R.string.listening_to, title);
			}
      		AudioItem selectedItem = audioService.getCurrentItem();
        	if (selectedItem != null && selectedItem.hasShareableUri()) {
        	    if (message.length() > 0) {
        	    	message+= " ";
        	    }
        	    message += selectedItem.getUri();
        	}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem selectedItem = playlist.getCurrentItem();
			message = formatNowPlaying(selectedItem);
		}
		if (message.length() == 0) {
		    String station = ThemeHelper.getTitle(this, themeIndex);
		    message = getString(com.mivorio.dev315366.app300122.R.string.listening_to, station);
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, message);
        return share;
	}

	private String getTypeLabel(int ringtoneType) {
		String typeLabel;
		// Only the three RingtoneManager types are accepted; anything else throws, so callers must
		// pass one of them.
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeLabel = getString(com.mivorio.dev315366.app300122.R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeLabel = getString(com.mivorio.dev315366.app300122.R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeLabel = getString(com.mivorio.dev315366.app300122.R.string.alarm_sound);
				break;
			default:
        		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeLabel;
	}

	void refreshList(ListView v) {
	    if (v != null) {
	    	// The adapter is created once and afterwards only given the new playlist.
	    	if (getListAdapter() == null) {
	    		setListAdapter(new PlaylistAdapter(this, playlist, com.mivorio.dev315366.app300122.R.layout.audio_list_row_radio41666));
	    	}
	    	else {
	    		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	    		if (adapter != null) {
	    			adapter.setPlaylist(playlist);
	    		}
	    	}
            // The same activity-private preferences that saveListState writes; listIndex and
            // listTop default to 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
	            int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // The flag is cleared only once both playlist and service exist, so the autostart
            // waits until then.
            if (pendingInitialSync && playlist != null && audioService != null) {
                boolean playlistShouldStart = playlist.isSamePlaylist(audioService.getPlaylist());
            	// Example: a stopped service holding a different playlist starts track 0 here; a
            	// stopped service holding this playlist does not.
            	if (audioService.isIdle() || (audioService.isStopped() && !playlistShouldStart)) {
            		playTrack(0);
             	}
            	pendingInitialSync = false;
            }
    	}
    }

    // Hands the given playlist to the audio service, keeping the service's current track if it is in both
    void syncServicePlaylist(Playlist newPlaylist) {
    	if (audioService != null && newPlaylist != null) {
    		Playlist existingPlaylist = audioService.getPlaylist();
    		if (existingPlaylist != null) {
    			// Called before sameAs, which compares the service's copy with the activity's
    			// field.
    			Playlist.synchronizeState();
    			// When the service's copy matches the activity's field, the index search is
    			// skipped and only the playback state is copied.
    			if (!existingPlaylist.sameAs(playlist)) {
    				if (!existingPlaylist.isSamePlaylist(newPlaylist)) {
    					// A service on an unrelated playlist is left alone and receives nothing.
    					return;
    				}
    				// The service's index is kept if it still points at the service's current
    				// item; otherwise that item is searched in the new playlist by object, then by
    				// URI. Example: index -1 with the current item at position 5 of the new
    				// playlist gives 5.
    				int trackIndex = existingPlaylist.getCurrentIndex();
    				if (trackIndex == -1 || !AudioItem.isSameItem(existingPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
    					AudioItem previous = audioService.getCurrentItem();
    					if (previous != null) {
    						trackIndex = newPlaylist.indexOf(previous);
    						if (trackIndex == -1) {
    							trackIndex = newPlaylist.indexOfUri(previous.getUri());
    						}
    					}
    					else {
    						trackIndex = -1;
    					}
    				}
    				// An invalid index, such as -1 when the item is not found, leaves the new
    				// playlist's own index.
    				if (newPlaylist.isValidIndex(trackIndex)) {
    					newPlaylist.setCurrentIndex(trackIndex);
    				}
    			}
    			newPlaylist.setPlaybackState(audioService.getState());
    		}
    		// A service with no playlist yet simply receives the new one.
    		audioService.setPlaylist(newPlaylist);
    		audioService.absolveUserInteraction();
    	}
    }

    /**
     * Both the activity's and the service's copies get the mode, and its enum name is committed to
     * the preferences that getPlaylistMode reads; a non-empty message is shown as a toast.
     */
    private void setPlaylistMode(PlaylistMode newPlaylistMode, String message) {
    	if (playlist != null) {
    		playlist.setPlaylistMode(newPlaylistMode);
    	}
    	Playlist p = audioService != null ? audioService.getPlaylist() : null;
        if (p != null) {
        	p.setPlaylistMode(newPlaylistMode);
        }
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor edit = prefs.edit();
        	if (edit != null) {
        		edit.putString("PLAYLIST_MODE", newPlaylistMode.name());
        		edit.commit();
        	}
        }
	    if (message != null && message.length() > 0) {
	    	showMessage(message);
	    }
	}

    /**
     * Same steps as setPlaylistMode, but through the service's setRepeatMode and stored under
     * REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode newRepeatMode, String message) {
    	if (audioService != null) {
    		audioService.setRepeatMode(newRepeatMode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(newRepeatMode);
    	}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor edit = prefs.edit();
        	if (edit != null) {
          		edit.putString("REPEAT_MODE", newRepeatMode.name());
          		edit.commit();
        	}
        }
	    if (message != null && message.length() > 0) {
	    	showMessage(message);
	    }
	}

    private void setRingtone(final int id, final int ringtoneType) {
    	// Checks run in order: external storage mounted, playlist present, valid index, not a live
    	// stream, and for the ringtone type also isTelephonyUnavailable(); each failure shows its
    	// own toast.
    	String ringtoneMediaStatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(ringtoneMediaStatus)) {
	        if (playlist != null) {
	     		AudioItem item = playlist.isValidIndex(id) ? playlist.getItem(id) : null;
	     		if (item != null) {
	     			if (item.getType().isLiveStream()) {
	     	            Toast.makeText(this, getString(com.mivorio.dev315366.app300122.R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
	     			}
	     			else {
	     				if (isTelephonyUnavailable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
		     				// The item, playlist folder and type go to SetRingtoneService, whose
		     				// result broadcasts reach SetRingtoneReceiver.
		     				Intent serviceIntent = new Intent(this, SetRingtoneService.class);
		    				serviceIntent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", item);
			    			serviceIntent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		    				serviceIntent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		    		        startService(serviceIntent);
	     				}
	     				else {
	     		            Toast.makeText(this, com.mivorio.dev315366.app300122.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	     				}
	     			}
	     		}
	     		else {
		            Toast.makeText(this, com.mivorio.dev315366.app300122.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	     		}
        	}
	        else {
	            Toast.makeText(this, com.mivorio.dev315366.app300122.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        }
        }
        else {
           	Toast.makeText(this, getString(com.mivorio.dev315366.app300122.R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
	}

	private void loadPlaylist(final long maxAge) {
		// Results return as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the playlist receiver, which
		// expands on failure.
		Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41666.PlaylistManager.action.LOAD", null, this, Radio41666_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41666_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41666.PlaylistManager.action.SAVE", null, this, Radio41666_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41666_playlist.json");
		// The playlist must be published to the manager's static slot before the SAVE intent is
		// sent, since the intent carries only the file name.
		Radio41666_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41666.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio41666_PlaylistManager.class);
		// This local shadows the field: a playlist built without track resources, which the
		// manager fills from the resource ids below; the activity's playlist changes only when the
		// receiver gets PLAYLIST_EXPANDED.
		Playlist playlist = new PlaylistBuilder(this).
				setBaseFolder("Radio41666/radio_playlist_300122_315366_41666").
				setExpandMode(ExpandMode.AUTOMATIC).
				setPlaylistMode(getPlaylistMode()).
				setRepeatMode(RepeatMode.OFF).
				setOwnerClass(getClass().getName()).
				build();
	    if (playlist != null) {
	    	Radio41666_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev315366.app300122.R.array.Radio41666_track_files);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev315366.app300122.R.array.Radio41666_track_titles);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev315366.app300122.R.array.Radio41666_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev315366.app300122.R.array.Radio41666_track_types);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41666_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until the receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING
            // status.
            showProgressIndicator();
        }
        else {
            Toast.makeText(this, com.mivorio.dev315366.app300122.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // Could not expand playlist, fall back to existing content if possible
            refreshList(getListView());
        }
	}

	private void saveListState() {
		ListView v = getListView();
	    // Example: row 12 first visible and scrolled up 30 px stores listIndex 12 and listTop -30,
	    // which refreshList passes to setSelectionFromTop.
	    int idx = v.getFirstVisiblePosition();
	    View itemView = getListView().getChildAt(0);
	    int top = itemView == null ? 0 : itemView.getTop();
	    // Save state to preferences
	    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    if (prefs != null) {
	    	SharedPreferences.Editor edit = prefs.edit();
	    	if (edit != null) {
		    	edit.putInt("listIndex", idx);
		    	edit.putInt("listTop", top);

		    	if (playlist != null) {
		    		edit.putString("playerState", playlist.getPlayerState().name());
		    		int trackIndex = playlist.getCurrentIndex();
		    		edit.putInt("currentTrack", trackIndex);
		    	}

	        	edit.commit();
	    	}
	    }
	}

	final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // A saved name must match a PlaylistMode constant or valueOf throws; with no saved name
        // the mode comes from the playlist, then the service, then SEQUENTIAL.
        PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (playlistMode == null) {
        	if (playlist != null) {
        		playlistMode = playlist.getPlaylistMode();
        	}
        	else if (audioService != null) {
        		playlistMode = audioService.getPlaylistMode();
        	}
        	else {
        		playlistMode = PlaylistMode.SEQUENTIAL;
        	}
        }
        return playlistMode;
	}

	final void refreshPlaybackUi() {
		// Acts only when the service holds this playlist.
		if (audioService != null && isPlayingThisPlaylist()) {
	    	if (audioService.isActive()) {
    			// The title is rewritten only when trackTitleView was dropped, as onStop and
    			// playTrack do.
    			if (trackTitleView == null) {
    				setTrackTitle(audioService.getNowPlayingText());
    			}
	            int newPosition = audioService.getPosition();
    			// -1 from the service shows "0:00".
    			if (newPosition != -1) {
            		setCurrentTimeText(TimeFormatter.format(newPosition));
    			}
    			else {
    	            setCurrentTimeText("0:00");
    			}
    			if (audioService.isPlaying()) {
    				if (currentTimeView != null) {
	            		// Removing before posting keeps a single pending update, so the time ticks
	            		// once a second rather than faster.
	            		currentTimeView.removeCallbacks(timeUpdateRunnable);
	            		currentTimeView.postDelayed(timeUpdateRunnable, 1000L);
    				}
    			}
			}
	    	else {
	            setCurrentTimeText("0:00");
	    	}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

    private void showProgressIndicator() {
    	// With the refresh item present the spinner replaces it at once and the request is done;
    	// otherwise refreshInProgress remembers it for onCreateOptionsMenu.
    	if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(com.mivorio.dev315366.app300122.R.layout.actionbar_indeterminate_progress);
    		refreshInProgress = false;
    	} 
    	else {
    		refreshInProgress = true;
    	}
    }

    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
           	refreshMenuItem.setActionView(null);
        }
        // Also clears a deferred request, so a later menu creation shows no spinner.
        refreshInProgress = false;
    }

    private void showMessage(String message) {
		if (message != null && message.length() > 0) {
	  		// One Toast is reused, with new text for each message.
	  		if (statusToast == null) {
	    		statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	   		}
	  		if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
    }

    private Toast statusToast = null;

    void cancelCurrentCacheSyncTask() {
        if (expandTask != null) {
            // Cancels with interruption but keeps the reference; onStop nulls it.
            expandTask.cancel(true);
        }
    }

    void startCacheSyncTask() {
        expandTask = new Radio41666CacheSyncTask();
        // The back reference is set before execute so the task can reach the activity once it
        // runs.
        expandTask.radio = this;
        expandTask.execute();
    }

    void playTrack(final int position) {
        if (playlist != null) {
        	// Requires the list adapter to be set, since getListAdapter() is used below without a
        	// null check.
        	playlist.setCurrentIndex(position);
        }
        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(position);
        if (selectedItem != null) {
            if (audioService != null) {
            	audioService.setPlaylist(playlist);
            	audioService.absolveUserInteraction();
           		audioService.doubtUserInteraction(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, Radio41666.this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", position);
                startService(intent);
                // Dropping the title view makes the next refreshPlaybackUi rewrite the title for
                // the new track.
                trackTitleView = null;
       			// Without a binding the play intent is reused for bindService; with one, the
       			// controls are refreshed at once.
       			if (!serviceBound) {
       				serviceStarting = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                }
       			else {
                    refreshPlaybackUi();
       			}
            }
        }
    }

    boolean isCached(String uri) {
        // A file at the cache service's local path counts as cached; no cache service or an empty
        // URI gives false.
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    void stopTimeBlinking() {
        // Needs the time view; stopping the blinking also leaves the time visible.
        if (timeUpdater != null && currentTimeView != null) {
            timeUpdater.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlinking() {
        if (timeUpdater != null) {
            // Unlike stopTimeBlinking, this needs no time view.
            timeUpdater.startBlinking();
        }
    }

    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(com.mivorio.dev315366.app300122.R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    void setTrackTitle(final String text) {
    	// Stored first so the text survives in statusText even when no title view is found.
    	statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(com.mivorio.dev315366.app300122.R.id.track_title);
		} 
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
    }

    void setCurrentTimeText(final String text) {
    	if (currentTimeView == null) {
    		// Looked up on first use and kept for later calls.
    		currentTimeView = (TextView) findViewById(com.mivorio.dev315366.app300122.R.id.time_current);
    	}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
    }
}
