/*
 * Runs a radio station screen: a list of playlist tracks with play, pause, stop, previous and next
 * controls, shuffle and repeat toggles, a per-track context menu and a track-info dialog. onStart
 * binds the audio service through a ServiceConnection and registers three receivers for playback,
 * ringtone and playlist-manager broadcasts; onStop saves the playlist, unbinds and unregisters
 * them again. Expandable playlists are loaded, expanded and saved by the
 * Radio41667_PlaylistManager service, which answers by broadcast, while fixed ones are built from
 * resource arrays in onCreate. Commands reach the audio service mostly as intents carrying its
 * play, pause or stop action, and shuffle and repeat choices are stored in shared preferences so
 * they outlive any one playlist.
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

/**
 * List activity that is its own click listener for the transport, shuffle and repeat controls;
 * receivers and service connections are given this instance so they can reach its package-private
 * fields.
 */
@SuppressWarnings("unused")
public class Radio41667 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Menu group ids for the track context menu: onContextItemSelected switches on the group,
     * while each item's own id is the row position in the list.
     */
    private static final int RINGTONE_ID = 1;
    private static final int NOTIFICATION_ID = 2;
    private static final int ALARM_ID = 3;
    private static final int SHARE_ID = 4;
    private static final int TRACK_INFO_ID = 6;
    private static final int REMOVE_FROM_CACHE_ID = 19;
    private static final int DOWNLOAD_AND_PLAY_ID = 11;
    private static final int DOWNLOAD_ID = 12;
    private static final int REMOVE_FROM_DOWNLOAD_QUEUE_ID = 13;
    
    /**
     * Track-info dialog contents, shown by onPrepareDialog for dialog 2 and kept across recreation
     * in the saved instance state.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Running metadata or info lookup started for dialog 3; cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    
    static final int REMOVE_FROM_PLAYBACK_QUEUE_ID = 18;
    static final int PLAYBACK_PLAY_ID = 14;
    static final int PLAYBACK_PAUSE_ID = 16;
    static final int PLAYBACK_STOP_ID = 17;
    static final int PLAYBACK_SELECT_ID = 15;
    /**
     * Added to list positions to get playlist indices in click and context-menu handling.
     */
    private int listOffset;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    /**
     * Playlist this screen shows; replaced when the playlist manager broadcasts a loaded or
     * expanded playlist, and compared with the service's playlist to decide whether broadcasts and
     * controls apply.
     */
    Playlist playlist;
    /**
     * Bound audio service; null until bound and cleared in onDestroy.
     */
    AudioService audioService;
    /**
     * When true, the next refreshList starts track 0 if the service is idle, or stopped on a
     * different playlist, and then clears the flag.
     */
    boolean needsInitialSync;
    
    AudioCacheService cacheService;
    
    AudioCache pendingLoad;
    private Radio41667CacheSyncTask loadTask;
    
    boolean cacheEnabled;
    
    /**
     * Last text given to setTrackTitle, saved across recreation and compared with the no-track
     * message before the title is cleared.
     */
    String statusText;
    
    /**
     * -1 means no theme chosen yet; onCreate then takes the default theme.
     */
    int themeIndex = -1;
    
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private Toast toast = null;
    
    private static boolean firstLaunch = true;
    
    private static HomeUpChecker themeHelper = new HomeUpChecker();
    
    /**
     * bindRequested marks a bindService call that has been made, so onStart binds at most once and
     * onStop unbinds when either flag is set.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    
    /**
     * Each flag gates both the context-menu entry and its handler, so a disabled action does
     * nothing even if selected; shareInMenu keeps the share item in the options menu, which is
     * otherwise removed.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareInMenu = false;
    
    boolean autoFetchMetaData = false;
    
    private final Handler handler = new Handler();
    
    private ServiceConnection playbackConnection = new Radio41667AudioServiceConnection(this);
    private Radio41667$AudioServiceReceiver audioServiceReceiver;
    private Radio41667$SetRingtoneReceiver ringtoneReceiver;
    private Radio41667$PlaylistManagerReceiver playlistReceiver;
    /**
     * Whether the playlist comes from the manager service; it decides saving in onStop and
     * reloading in onRestart.
     */
    private boolean playlistExpandable;
    
    private ServiceConnection cacheConnection = new Radio41667CacheServiceConnection(this);
    /**
     * List scroll state from the saved instance, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    
    private MenuItem refreshMenuItem;
    /**
     * progressShown means a refresh spinner is still pending because the refresh menu item did not
     * exist yet; needRefreshAction keeps the refresh item in the options menu.
     */
    private boolean progressShown;
    private boolean needRefreshAction;

    /**
     * Drives the blinking of the time text while playback is paused.
     */
    ProgressTicker ticker = new ProgressTicker(new ProgressTickListener(this));
    TextView timeCurrentView;
    SeekBar seekBar;
    private TextView trackTitleView;
    private ImageView backgroundImage;

    @Override
	public void onClick(View v) {
		if (v != null) {
    		int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service is handed this playlist before play so that the intent's track
					// index refers to it.
					audioService.setPlaylist(playlist);
					audioService.absolveUserInteraction();
					
					Intent intent = new Intent(audioService.getPlayAction(), null,
	                        this, audioService.getClass());
                	intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	                // The same player type value is sent in onStart's bind intent.
	                intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
	                startService(intent);
	                
	                AnalyticsHelper.sendEvent("Radio", "Play", "Radio41667");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
	                        this, audioService.getClass());
	                startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
	                        this, audioService.getClass());
	                startService(intent);
				}
			} else if (id == R.id.prev) {
				// While the service plays this playlist it moves between tracks itself; otherwise
				// only the local current index moves and the list is redrawn to show it.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPrevAction(), null,
	                        this, audioService.getClass());
	                startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                    	adapter.notifyDataSetChanged();
                    }
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
	                        this, audioService.getClass());
	                startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                    	adapter.notifyDataSetChanged();
                    }
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
                // Toggle shuffling.
				if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
                // Cycle through repeat modes.
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled;
    	int itemId = item.getItemId();
    	// Items with id -1 are passed straight to the superclass.
    	if (itemId != -1) {
    		// Example: row 2 with listOffset 0 gives playlist index 2.
    		int position = listOffset + itemId;
    		
    		switch (item.getGroupId()) {
    		case RINGTONE_ID:
    			if (ringtoneMenuEnabled) {
    				setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
    			}
    			// Selections count as handled even when the feature is disabled, so they never
    			// reach the superclass.
    			handled = true;
    			break;
    			
    		case NOTIFICATION_ID:
    			if (notificationMenuEnabled) {
	    			setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
    			}
    			handled = true;
    			break;
    			
    		case ALARM_ID:
    			if (alarmMenuEnabled) {
	    			setAsRingtone(position, RingtoneManager.TYPE_ALARM);
    			}
    			handled = true;
    			break;
    			
    		case SHARE_ID:
    			if (shareMenuEnabled) {
	    			Intent intent = null;
	    			
		            if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(position);
		            	if (audioItem != null) {
			            	String text = describeItem(audioItem);
			            	
			            	// describeItem returns an empty string when the item has neither title
			            	// nor URI; the theme title then fills the listening_to text.
			            	if (text.length() == 0) {
			            		text = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeIndex));
			            	}
			            	
			            	intent = new Intent(Intent.ACTION_SEND);
				            intent.setType("text/plain");
				            intent.putExtra(Intent.EXTRA_TEXT, text);
		            	} else {
		            		Toast.makeText(this,
	                        		R.string.error_could_not_get_selected_item,
	                        		Toast.LENGTH_LONG).show();
		            	}
		            } else {
		            	Toast.makeText(this, R.string.error_no_playlist,
                        		Toast.LENGTH_LONG).show();
		            }
		            
		            if (intent != null) {
		            	startActivity(intent);
	    			}
	            }
            	handled = true;
                break;
    			
	    		case TRACK_INFO_ID:
	    			if (playlist != null) {
						AudioItem newTrack = playlist.getItem(position);
						
	    				if (newTrack != null) {
	    					newTrack.getType().isLiveStream();
	    					// onPrepareDialog for dialog 3 reads pendingTrack to start the lookup,
	    					// so it must be set before showDialog(3).
	    					pendingTrack = newTrack;
			       	 		showDialog(3);	// "Please wait...." progress dialog
						}
	    			}
	    			handled = true;
	   				break;
    			
	    		case DOWNLOAD_AND_PLAY_ID:
	    			if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(position);
	    				// Live streams and non-downloadable items are skipped without a message.
	    				if (audioItem != null && audioItem.isDownloadable()) {
			    			SourceType state = audioItem.getType();
			    			if (!state.isLiveStream()) {
				    			// With the cache service bound the download is requested directly;
				    			// otherwise a DOWNLOAD intent starts it, with AUTOPLAY true here
				    			// and false for the plain download entry.
				    			if (cacheService != null) {
				    				cacheService.download(audioItem.getUri(), false, true);
				    			} else {
				    				Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
									startService(intent);
				    			}
			    				
			    				AnalyticsHelper.sendEvent("Radio", "Play", "Radio41667");
			    			}
	    				}
	    			}
	    			handled = true;
	    			break;
	    			
	    		case DOWNLOAD_ID:
	    			if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(position);
	    				if (audioItem != null && audioItem.isDownloadable()) {
			    			SourceType state = audioItem.getType();
			    			if (!state.isLiveStream()) {
				    			if (cacheService != null) {
				    				cacheService.download(audioItem.getUri(), false, false);
				    			} else {
				    				Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
									startService(intent);
				    			}
			    			}
	    				}
	    			}
	    			handled = true;
	    			break;
	    			
	    		case REMOVE_FROM_DOWNLOAD_QUEUE_ID:
					// Cancelling needs the bound cache service; without it nothing happens.
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
			    			cacheService.cancelDownload(audioItem.getUri());
	    				}
					}
					handled = true;
					break;
	    			
	    		case REMOVE_FROM_CACHE_ID:
	    			if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(position);
	    				if (audioItem != null) {
			    			if (cacheService != null) {
			    				// Without the bound cache service, deletion falls back to a DELETE
			    				// intent.
			    				cacheService.deleteCachedFile(audioItem.getUri());
			    			} else {
			    				Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
								startService(intent);
			    			}
	    				}
	    			}
	    			handled = true;
	    			break;
	    			
	    		// Select and play behave the same: move to the index and ask the service to play
	    		// it.
	    		case PLAYBACK_SELECT_ID:
	    			playTrackAt(position);
                	
                	AnalyticsHelper.sendEvent("Radio", "Play", "Radio41667");
	    			handled = true;
	    			break;
	    			
	    		case PLAYBACK_PLAY_ID:
	    			playTrackAt(position);
                	
                	AnalyticsHelper.sendEvent("Radio", "Play", "Radio41667");
	    			handled = true;
	    			break;
	    			
				case PLAYBACK_PAUSE_ID:
					// Pause and stop act only on the track the service is currently playing from
					// this playlist.
					if (audioService != null && playlist != null &&
							playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.absolveUserInteraction();
						audioService.doubtUserInteraction(false);
						Intent intent = new Intent(audioService.getPauseAction(), null,
		                        this, audioService.getClass());
		                startService(intent);
					}
					handled = true;
					break;
					
				case PLAYBACK_STOP_ID:
					if (audioService != null && playlist != null &&
							playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.absolveUserInteraction();
						audioService.doubtUserInteraction(false);
						Intent intent = new Intent(audioService.getStopAction(), null,
		                        this, audioService.getClass());
		                startService(intent);
					}
					handled = true;
					break;
					
	    		case REMOVE_FROM_PLAYBACK_QUEUE_ID:
					if (audioService != null && playlist != null) {
				       	 boolean notify = false;
				       	 if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
								 playlist.isCurrentIndex(position)) {
							// Removing the current track so stop playback, disable continuous playback, remove item from queue.
							 audioService.absolveUserInteraction();
							 audioService.doubtUserInteraction(false);
							 audioService.releasePlayer();
							 
							 notify = true;
						 }
						 
						 if (cacheService != null) {
							 // The entry is stored in the cache service with state QUEUED; either
							 // change above triggers a list redraw.
							 cacheService.putItem(playlist.getEntry(position), 0, CacheState.QUEUED);
							 notify = true;
						 }
						 
						 if (notify) {
	                    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                        if (adapter != null) {
	                        	adapter.notifyDataSetChanged();
	                        }
	                    }
					}
					handled = true;
					break;
	   				
    		default:
    			handled = super.onContextItemSelected(item);
    		}
    	} else {
    		handled = super.onContextItemSelected(item);
    	}

    	return handled;
    }
    
    @Override
    public void onBackPressed() {
    	AdManager.onBackPressed(this);
    	super.onBackPressed();
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.audio_list);
    	
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			// The controls layout is inflated into the stub; an inflated id of -1 (View.NO_ID)
			// lets the inflated view keep its own id.
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(-1);
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) controlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// parseColor throws IllegalArgumentException for a malformed colour
						// string, which is ignored so the layout's colour stays.
						trackTitleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Do nothing.
					}
				}
			}
		}
    	
    	// Each button field is looked up only if still null, and every button found sends its
    	// clicks to onClick.
    	if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		playButton.setOnClickListener(this);
    	}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		pauseButton.setOnClickListener(this);
    	}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
    	}
    	if (stopButton != null) {
    		stopButton.setOnClickListener(this);
    	}
    	
    	// Initialize statistics
        AnalyticsHelper.initialize((Context) this);
        
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getDefaultTheme((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ThemeHelper.setupHomeButton(actionBar, false, themeHelper
        			.shouldUseHomeAsUp(this, "list"));
        	ThemeHelper.applyTheme(this, actionBar, themeIndex);
        }
        
        // Set up our audio item context menu.
        final ListView l = getListView();
        registerForContextMenu(l);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio41667_background_image);
        }
        
        View frostedGlass = findViewById(R.id.background_frosting);
        if (frostedGlass != null) {
        	frostedGlass.setBackgroundColor(0x7f333333);
        }
        
        boolean fetchingTrackInfo = false;

        // Restore state
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
        	if (pendingTrack != null) {
        		fetchingTrackInfo = true;
        	}
        	
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText = savedInstanceState.getString("StatusText");
        	if (statusText != null) {
        		setTrackTitle(statusText);
        	}
        	progressShown = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsInitialSync = false;
        
		// When the manager is not already loading, an expandable playlist is requested from the
		// service, while a fixed one is built here from resource arrays and shown at once.
		if (!Radio41667_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.hasExpandableStorage(this,
					R.array.Radio41667_track_types, R.array.Radio41667_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// The max age passed to the manager is one day in milliseconds, 24 * 60 * 60 *
				// 1000 = 86,400,000, or 0 when track info is showing or being fetched.
				long maxAge = 24 * 60 * 60 * 1000;
		        if (showingTrackInfo || fetchingTrackInfo) {
		        	maxAge = 0;
		        }
				
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistBuilder(this).setBaseFolder(
						"Radio41667/radio_playlist_300122_315366_41667").setTrackResources(this, R.array.Radio41667_track_files,
	    				R.array.Radio41667_track_titles,
	    				R.array.Radio41667_track_descriptions,
						R.array.Radio41667_track_types).setExpandMode(
						ExpandMode.AUTOMATIC).setPlaylistMode(currentPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
				refreshList(l);
			}
		} else {
			// While the manager is busy, a fresh start only recomputes expandability, and an
			// expansion in progress brings back the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.hasExpandableStorage(this,
						R.array.Radio41667_track_types, R.array.Radio41667_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio41667_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
    	
    	// Volume controls change media volume.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
    	AdManager.onCreate(this);
    	
    	AppStarter.start(this);
    	
    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null) {
    		lastRotation = display.getRotation();
    	}
    }
    
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	// Menu items store the raw row position as their id; onContextItemSelected adds listOffset
    	// again.
    	int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position + listOffset;

    	// Out-of-range positions get neither header nor items.
    	if (playlist != null && playlist.isValidIndex(position)) {
	    	AudioItem item = playlist.getItem(position);
	    	if (item != null) {
		    	menu.setHeaderTitle(item.getTitle());
		    	menu.add(TRACK_INFO_ID, ((AdapterView.AdapterContextMenuInfo)menuInfo).position, 0, R.string.audio_context_menu_track_info);
	    	} else {
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}
	    	// The ringtone entry also requires a phone, as reported by hasTelephony.
	    	if (ringtoneMenuEnabled && hasTelephony()) {
	    		menu.add(RINGTONE_ID, ((AdapterView.AdapterContextMenuInfo)menuInfo).position, 0, R.string.audio_context_menu_ringtone);
	    	}
	    	if (notificationMenuEnabled) {
		    	menu.add(NOTIFICATION_ID, ((AdapterView.AdapterContextMenuInfo)menuInfo).position, 0, R.string.audio_context_menu_notification_sound);
	    	}
	    	if (alarmMenuEnabled) {
		    	menu.add(ALARM_ID, ((AdapterView.AdapterContextMenuInfo)menuInfo).position, 0, R.string.audio_context_menu_alarm_sound);
	    	}
	    	if (shareMenuEnabled) {
	    		menu.add(SHARE_ID, ((AdapterView.AdapterContextMenuInfo)menuInfo).position, 0, R.string.audio_context_menu_share);
	    	}
    	}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog d;
        // Dialog 0 is the about box, 2 shows track info and 3 is the indeterminate progress shown
        // while info is fetched; onPrepareDialog fills 2 and starts the fetch for 3.
        switch (id) {
			case 0:
				d = AboutDialog.createDialog(this);
				break;
				
			case 2:
		        // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
		        // child views.
		        trackInfoView = LayoutInflater.from(this).inflate(
		        		R.layout.audio_track_info, null);
		        
		        d = new AlertDialog.Builder(this)
		            .setTitle(R.string.track_info_dialog_title)
		            .setView(trackInfoView)
		            .setPositiveButton(
		                android.R.string.ok, new Radio41667TrackInfoOkListener(this))
		            .setOnCancelListener(new Radio41667TrackInfoCancelListener(this))
		            .create();
		        break;
				
			case 3:
				d = new ProgressDialog(this);
				((ProgressDialog) d).setMessage(
						getString(R.string.getting_track_info));
				((ProgressDialog) d).setIndeterminate(true);
				((ProgressDialog) d).setOnCancelListener(
						new Radio41667TrackInfoProgressCancelListener(this));
				break;

			default:
	    		d = super.onCreateDialog(id);
		}
        return d;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if (shareInMenu) {
        	MenuItem item = menu.findItem(R.id.share);
        	if (item != null) {
        		ShareActionProvider provider =
        				(ShareActionProvider) item.getActionProvider();
        		// provider is used without a null check, so the share menu item must declare a
        		// ShareActionProvider.
        		provider.setShareHistoryFileName("share_history.xml");
        		provider.setShareIntent(createShareIntent());
        	}
        } else {
        	menu.removeItem(R.id.share);
        }
        
        ThemeHelper.inflateCommonMenu(menuInflater, menu);
        
        // A spinner requested before the menu existed is applied now that the refresh item can be
        // found.
        if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (progressShown) {
        		showRefreshProgress();
        	}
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
    	
    	// Shut down track info update task
        if (trackInfoTask != null) {
        	// The lookup is cancelled and pendingTrack cleared so nothing is fetched for a
        	// destroyed activity.
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
        pendingTrack = null;
        
        audioService = null;
        
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	int trackIndex = position + listOffset;
        // Negative indices are ignored.
        if (trackIndex >= 0) {
	        playTrackAt(trackIndex);
	        
	        AnalyticsHelper.sendEvent("Radio", "Play", "Radio41667");
        }
    	
    	super.onListItemClick(l, v, position, id);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
        	if (audioService != null) {
	            Intent intent = new Intent(audioService.getStopAction(), null,
	                    this, audioService.getClass());
	            startService(intent);
        	}
        	handled = true;
            break;

        case R.id.refresh:
        	// The list position is saved before the refresh replaces the playlist, so refreshList
        	// can restore it afterwards.
        	savePlaybackState();
			expandPlaylist();
			
			AnalyticsHelper.sendEvent("Radio", "Refresh", "Radio41667");
			AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);
			
			handled = true;
        	break;
            
        case R.id.share:
        	Intent intent2 = createShareIntent();
        	
        	startActivity(intent2);
        	
        	handled = true;
        	break;

        // Shuffle items leave handled false, so after the mode change the item still passes to
        // ThemeHelper and the superclass.
        case R.id.shuffle_mode_on:
        	setPlaylistMode(PlaylistMode.SHUFFLE, null);
        	break;
        	
        case R.id.shuffle_mode_off:
        	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        	break;
        	
        case R.id.repeat_mode_off:
        	if (playlist != null) {
	        	setRepeatMode(RepeatMode.OFF, null);
	        	
	        	handled = true;
	        	break;
        	}
        	break;
        	
        case R.id.repeat_mode_single:
        	if (playlist != null) {
	        	setRepeatMode(RepeatMode.ONE_TRACK, null);
	        	
	        	handled = true;
	        	break;
        	}
        	break;
        	
        case R.id.repeat_mode_all:
        	if (playlist != null) {
	        	setRepeatMode(RepeatMode.ALL_TRACKS, null);
	        	
	        	handled = true;
	        	break;
        	}
        	break;
        	
        case R.id.goto_current_track:
        	if (playlist != null) {
        		AudioService service = audioService;
        	}
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	handled = true;
        	break;

        default:
        	break;
        }

        // Unhandled items go to ThemeHelper first, then to the superclass.
        if (!handled) {
    		handled = ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    	}
    	
    	return handled;
    }
    
    private int lastRotation = -1;
	
	@Override
	protected void onPause() {
		// Saves list position and player state each time the activity leaves the foreground, and
		// resets retainingConfig.
		AdManager.onPause(this);
		super.onPause();
		
		// Save state.
		savePlaybackState();
		
		retainingConfig = false;
	}
	
	private View trackInfoView;
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
    	switch (id) {
    	case 2:
    		// Each optional field shows its heading, divider and text only when non-empty;
    		// otherwise all three are GONE, so the dialog has no empty sections.
    		if (showingTrackInfo && trackInfoView != null) {
    			TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
    			if (titleView != null) {
    				// A missing or empty title shows the no-title message instead.
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    					titleView.setText(trackInfoTitle);
    				} else {
    					titleView.setText(getString(R.string.track_has_no_title));
    				}
    			}
    			View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
    			View artistLineView = trackInfoView.findViewById(R.id.artist_line);
    			TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
    			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
    				if (artistHeadingView != null) {
    					artistHeadingView.setVisibility(View.VISIBLE);
    				}
    				if (artistLineView != null) {
    					artistLineView.setVisibility(View.VISIBLE);
    				}
    				if (artistView != null) {
    					artistView.setText(trackInfoArtist);
    					artistView.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (artistHeadingView != null) {
    					artistHeadingView.setVisibility(View.GONE);
    				}
    				if (artistLineView != null) {
    					artistLineView.setVisibility(View.GONE);
    				}
    				if (artistView != null) {
    					artistView.setVisibility(View.GONE);
    				}
    			}
    			View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
    			View albumLineView = trackInfoView.findViewById(R.id.album_line);
    			TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
    			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
    				if (albumHeadingView != null) {
    					albumHeadingView.setVisibility(View.VISIBLE);
    				}
    				if (albumLineView != null) {
    					albumLineView.setVisibility(View.VISIBLE);
    				}
    				if (albumView != null) {
    					albumView.setText(trackInfoAlbum);
    					albumView.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (albumHeadingView != null) {
    					albumHeadingView.setVisibility(View.GONE);
    				}
    				if (albumLineView != null) {
    					albumLineView.setVisibility(View.GONE);
    				}
    				if (albumView != null) {
    					albumView.setVisibility(View.GONE);
    				}
    			}
    			View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
    			View yearLineView = trackInfoView.findViewById(R.id.year_line);
    			TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
    			if (trackInfoYear != null && trackInfoYear.length() > 0) {
    				if (yearHeadingView != null) {
    					yearHeadingView.setVisibility(View.VISIBLE);
    				}
    				if (yearLineView != null) {
    					yearLineView.setVisibility(View.VISIBLE);
    				}
    				if (yearView != null) {
    					yearView.setText(trackInfoYear);
    					yearView.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (yearHeadingView != null) {
    					yearHeadingView.setVisibility(View.GONE);
    				}
    				if (yearLineView != null) {
    					yearLineView.setVisibility(View.GONE);
    				}
    				if (yearView != null) {
    					yearView.setVisibility(View.GONE);
    				}
    			}
    			
    			View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
    			View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
    			TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
    			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
    				if (shoutcastHeadingView != null) {
    					shoutcastHeadingView.setVisibility(View.VISIBLE);
    				}
    				if (shoutcastLineView != null) {
    					shoutcastLineView.setVisibility(View.VISIBLE);
    				}
    				if (shoutcastView != null) {
    					shoutcastView.setText(trackInfoShoutcast);
    					shoutcastView.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (shoutcastHeadingView != null) {
    					shoutcastHeadingView.setVisibility(View.GONE);
    				}
    				if (shoutcastLineView != null) {
    					shoutcastLineView.setVisibility(View.GONE);
    				}
    				if (shoutcastView != null) {
    					shoutcastView.setVisibility(View.GONE);
    				}
    			}
    			
    			View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
    			View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
    			TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
    			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
    				if (descriptionHeadingView != null) {
    					descriptionHeadingView.setVisibility(View.VISIBLE);
    				}
    				if (descriptionLineView != null) {
    					descriptionLineView.setVisibility(View.VISIBLE);
    				}
    				if (descriptionView != null) {
    					descriptionView.setText(trackInfoDescription);
    					descriptionView.setVisibility(View.VISIBLE);
    					
    					ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
    					if (sv != null) {
    						// The scroll is posted so it runs on a later pass of the message
    						// queue, after the texts set above.
    						sv.post(new ScrollToDescription(this, sv));
    					}
    				}
    			} else {
    				if (descriptionHeadingView != null) {
    					descriptionHeadingView.setVisibility(View.GONE);
    				}
    				if (descriptionLineView != null) {
    					descriptionLineView.setVisibility(View.GONE);
    				}
    				if (descriptionView != null) {
    					descriptionView.setVisibility(View.GONE);
    				}
    			}
    		}
    		break;
    		
    	case 3:
    		// Start async task to read metadata or get track info.
    		AudioItem track = pendingTrack;
    		// The lookup depends on the source: live streams use RemoteTrackInfoTask on the URI,
    		// assets read metadata from the asset's file descriptor, and other items use
    		// InfoLoadTask on the URI; each task is kept in trackInfoTask.
    		if (track != null) {
    			SourceType state = track.getType();
    			if (state.isLiveStream()) {   			
    		    	TrackInfoResultHandler resultHandler = new TrackInfoResultHandler(this, track);
            	    RemoteTrackInfoTask task = new RemoteTrackInfoTask(resultHandler);
            	    trackInfoTask = task;
            	    task.execute(track.getUri());
    			} else {
        		    TrackInfoTaskListener listener = new TrackInfoTaskListener(this, track);
        		    
        		    if (track.isAsset()) {
		                ExtractMetadataTask task = new ExtractMetadataTask(listener);
		        	    trackInfoTask = task;
		        	    
		        	    try {
			        	    String fileName = track.getUri();
			        	    
			        	    // Assets sit under the playlist folder; example: folder "music" and
			        	    // URI "a.mp3" open "music/a.mp3", while an empty or null folder opens
			        	    // "a.mp3".
			        	    String folder = playlist != null ? playlist.getFolder() : null;
			        	    if (folder != null && !"".equals(folder)) {
			        	    	fileName = folder + "/" + fileName;
			        	    }
		                    
							task.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							e.printStackTrace();
		                	trackInfoTask = null;
		                	pendingTrack = null;
        					if (handler != null) {
	                            handler.post(new TrackInfoErrorPoster(this, track));
	                        }
						}
        		    } else {
        		    	InfoLoadTask task = new InfoLoadTask(listener);
        		    	trackInfoTask = task;
        		    	task.execute(track.getUri());
        		    }
    			}
    		} else {
    			// With no pending track an error runnable is posted and the failure is sent to
    			// analytics.
    			if (handler != null) {
                    handler.post(new TrackInfoNoItemPoster(this));
                }
    			
    			AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
    		}
    		break;
    		
    	case 0:
    		AboutDialog.updateAnalyticsNotice(dialog);
    		break;
    	}
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() { 
        super.onRestart();
        
        // For expandable playlists an EXPANDED status runs the expansion again and a SAVED status
        // reloads with a one-day max age; other statuses leave the playlist as is.
        if (playlistExpandable)
        {
        	AdManager.onRestart();
        	
        	PlaylistStatus status = Radio41667_PlaylistManager.getStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
            	loadPlaylist(24 * 60 * 60 * 1000);
            }
        	
        }
        
    }
    
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
    	
    	AdManager.onResume(this);
	}
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	retainingConfig = true;
    	return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
		
    	ListView list = getListView();
		listState = list.onSaveInstanceState();
		outState.putParcelable("listState", listState);
    	
    	if (pendingTrack != null) {
    		outState.putParcelable("GettingTrackInfo", pendingTrack);
    	}
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The info dialog's scroll offset is saved only while it is showing; otherwise the key is
    	// absent and onCreate reads 0.
    	if (showingTrackInfo) {
    		if (trackInfoView != null) {
				View sv = trackInfoView.findViewById(R.id.scrollview);
	            if (sv != null) {
	           		trackInfoScrollY = sv.getScrollY();
	                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	            }
    		}
        }
    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);
    	outState.putBoolean("StartProgressWhenActionReady", progressShown);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
    }

	@Override
    protected void onStart() {
    	super.onStart();
    	
    	AdManager.onStart(this);
    	
    	ThemeHelper.updateActionBar(getSupportActionBar(), themeIndex);
    	
       	playerType = PodcastPreferences.getPlaybackMode(this);
    	
    	// Binding with BIND_AUTO_CREATE creates the service if needed; the START intent serves as
    	// the bind intent.
    	if (!serviceBound && !bindRequested) {
	        // Bind to and start player
    		bindRequested = true;
    		
	        Intent intent = new Intent("com.mivorio.dev315366.app300122.audio.action.START", null,
	                this, AudioService.class);
	        intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
	        bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
    	}
    	
    	// Each receiver is registered only while its field is null, and onStop unregisters and
    	// nulls it, so registrations stay paired.
    	if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter(
	                "com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Radio41667$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, filter);
	        }
    	}
    	
    	if (ringtoneReceiver == null) {
	        IntentFilter filter = new IntentFilter(
	                "com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Radio41667$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
	        	registerReceiver(ringtoneReceiver, filter);
	        }
    	}
    	
    	if (playlistReceiver == null) {
	        IntentFilter filter = new IntentFilter(
	                "com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistReceiver = new Radio41667$PlaylistManagerReceiver(this);
	        if (playlistReceiver != null) {
	        	registerReceiver(playlistReceiver, filter);
	        }
    	}
    	
    	// Refreshes title, time and buttons in case playback changed while the activity was
    	// stopped.
    	updatePlaybackUi();
        
        AnalyticsHelper.onActivityStart(this, "Radio");

    }

    @Override
	protected void onStop() {
		super.onStop();
		
		// Saves through the manager unless a save is already running.
		if (playlistExpandable && !Radio41667_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
    	
    	if (loadTask != null) {
    		loadTask.cancel(true);
    		loadTask = null;
    	}
    	
    	// The pending position update is removed so it stops firing while the activity is stopped.
    	if (timeCurrentView != null) {
    		timeCurrentView.removeCallbacks(positionUpdater);
    	}
    	// Unbinds when bound or still pending, then clears both flags so the next onStart binds
    	// again.
    	if (serviceBound || bindRequested) {
    		unbindService(playbackConnection);
    		
    		serviceBound = false;
    		bindRequested = false;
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
    	
    	// Clearing trackTitleView makes the next updatePlaybackUi rewrite the title from the
    	// service, and both views are looked up again on next use.
    	trackTitleView = null;
    	seekBar = null;
    	
    	hideRefreshProgress();
    	
    	AdManager.onStop(this);
    	
    	AnalyticsHelper.onActivityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	/**
	 * Builds a "listening to" line: the title, then any of artist, album and year in brackets,
	 * then the URL for remote items. For example, title "Song", artist "A" and album "B" give
	 * "Song (A, B)". With no title, the file name is used, or an empty string. A non-empty result
	 * is wrapped in the listening_to resource; otherwise an empty string is returned.
	 */
	private String describeItem(AudioItem item) {
    	String text = "";
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
            	String artist = item.getTrackArtist();
        	    String album = item.getAlbum();
        	    String year = item.getYear();
        	    
        	    boolean hasArtist = artist != null && artist.length() > 0;
	       	  	boolean hasAlbum = album != null && album.length() > 0;
	       	  	boolean hasYear = year != null && year.length() > 0;
	       	  	
	       	  	// Brackets are added only when at least one of the three is present; example: only
	       	  	// year "1999" gives "Song (1999)".
	       	  	if (hasArtist || hasAlbum || hasYear) {
		       	  	text += " (";
		       	  	if (hasArtist) {
		       	  		text += artist;
		       	  		if (hasAlbum) {
		       	  			text += ", " + album;
		       	  		}
		       	  		if (hasYear) {
		       	  			text += ", " + year;
		       	  		}
		       	  	} else if (hasAlbum) {
		       	  		text += album;
		       	  		if (hasYear) {
		       	  			text += ", " + year;
		       	  		}
		       	  	} else if (hasYear) {
		       	  		text += year;
		       	  	}
		            text += ")";
	       	  	}
	       	  	if (item.hasShareableUri()) {
	       	  		if (text.length() > 0) {
	       	  			text += " ";
	       	  		}
	       	  		text += item.getUri();
	       	  	}
	       	  	
            } else {
            	text = item.getUri();
            	if (text != null && text.length() > 0) {
            		text = item.getUri();
            	} else {
            		text = "";
            	}
            }
        }
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }
    
	/**
	 * Requires mounted external storage, a playlist and a valid index; live streams are refused,
	 * and the ringtone type also needs telephony while notification and alarm sounds do not. The
	 * item and the playlist folder go to SetRingtoneService, whose result returns as a broadcast.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem selectedItem = null;
		    	if (playlist.isValidIndex(trackIndex)) {
		    		selectedItem = playlist.getItem(trackIndex);
		    	}
				if (selectedItem != null) {
					SourceType downloadState = selectedItem.getType();
			    	if (downloadState.isLiveStream()) {
			    		Toast.makeText(this,
			    				getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
		                        Toast.LENGTH_LONG).show();
			    	} else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
				        Intent intent = new Intent(this, SetRingtoneService.class);
			            intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", selectedItem);
			            intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			            intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
			    		
			            startService(intent);
			    	} else {
		    			Toast.makeText(this,
		                        R.string.unable_to_set_ringtone_on_wifi,
		                        Toast.LENGTH_LONG).show();
			    	}
				} else {
			    			Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the manager service to load the saved JSON playlist with the given max age; the answer
	 * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the playlist receiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent serviceIntent = new Intent("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.action.LOAD",
				null, this, Radio41667_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME",
				"Radio41667_playlist.json");
		serviceIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(serviceIntent);
	}

	/**
	 * Creates the adapter on the first call and otherwise swaps the playlist into the existing
	 * one, then restores the saved list position.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio41667));
			} else {
				PlaylistAdapter queueAdapter = (PlaylistAdapter) getListAdapter();
				if (queueAdapter != null) {
					queueAdapter.setPlaylist(playlist);
				}
			}
	
			// Try to restore last position.
		    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		    if (prefs != null) {
		    	// listIndex and listTop come from savePlaybackState; both default to 0, the top of
		    	// the list.
		    	int topIndex = prefs.getInt("listIndex", 0);
		    	int topTop = prefs.getInt("listTop", 0);
		    	ListView lv = getListView();
		    	lv.setSelectionFromTop(topIndex, topTop);
		    }
		    
		    // Example: an idle service, or one stopped on another playlist, starts track 0 of this
		    // playlist; a service stopped on this same playlist is left alone.
		    if (needsInitialSync && playlist != null && audioService != null) {
		    	Playlist svcPlaylist = audioService.getPlaylist();
		    	boolean svcPlaylistIsPlaylist = playlist.isSamePlaylist(svcPlaylist);
		    	if (audioService.isIdle() ||
		    			(audioService.isStopped() && !svcPlaylistIsPlaylist)) {
		    		// Start playback.
		    		playTrackAt(0);
		    	}
		    	
		    	needsInitialSync = false;
		    }
		}
	}

	/**
	 * Any type other than ringtone, notification or alarm throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}
	/**
	 * Applies the mode to both the local and the service playlist, which may be different objects,
	 * then stores its name under PLAYLIST_MODE, which currentPlaylistMode reads first.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String message) {
		if (playlist != null) {
        	playlist.setPlaylistMode(newMode);
        }
		Playlist svcPlaylist = null;
		if (audioService != null) {
			svcPlaylist = audioService.getPlaylist();
		}
        if (svcPlaylist != null) {
        	svcPlaylist.setPlaylistMode(newMode);
        }
		
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor edit = settings.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", newMode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Repeat mode goes to the service and the local playlist and is stored under REPEAT_MODE; a
	 * null or empty message shows no toast.
	 */
	private void setRepeatMode(RepeatMode newMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
        if (playlist != null) {
        	playlist.setRepeatMode(newMode);
        }
		
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor edit = settings.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", newMode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * One Toast is created on first use and reused, its text replaced on each call.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	/**
	 * Pause shows and play hides only when visible is true and the service holds this playlist;
	 * otherwise play shows and pause hides. The stop button is never touched.
	 */
	void updatePlayPauseButtons(boolean visible) {
		boolean isPlayingPlaylist = visible && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
    	}
        if (playButton != null) {
        	if (isPlayingPlaylist) {
        		playButton.setVisibility(View.GONE);
        	} else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
        
        if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
        if (pauseButton != null) {
        	if (isPlayingPlaylist) {
	            pauseButton.setVisibility(View.VISIBLE);
        	} else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
	}

	// Returns true if the given file is already stored in the audio cache.
	boolean isCached(String fileName) {
		return cacheService != null && fileName != null && fileName.length() > 0
				&& new File(cacheService.getLocalPath(fileName)).exists();
	}

	// Hands a new playlist to the audio service, keeping its current track and playback state.
	void syncWithService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.synchronizeState();
				// When the service's playlist differs from the current one but matches the new
				// one, the index is carried over; if it no longer points at the service's current
				// item, that item is looked up in the new playlist by identity, then by URI.
				if (!audioPlaylist.sameAs(playlist)) {
					if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = audioPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(audioPlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's own index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Tell playlist what media player state is.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Reached unless the service's playlist is neither the current nor the new one.
			audioService.setPlaylist(newPlaylist);
			audioService.absolveUserInteraction();
		}
	}

	void stopTimeBlinking() {
		// Needs timeCurrentView, which setTimeText looks up; the view is made visible in case the
		// blink left it hidden.
		if (ticker != null && timeCurrentView != null) {
			ticker.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlinking() {
		if (ticker != null) {
			ticker.startBlinking();
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}
	
	void playTrackAt(int trackIndex) {
        if (playlist != null) {
        	// Move playlist to selected position.
        	playlist.setCurrentIndex(trackIndex);
        }
        // The item comes from the list adapter at the same index, so an adapter must be set and
        // the index must be in range.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (audioItem != null) {
        	if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.absolveUserInteraction();
				audioService.doubtUserInteraction(false);
	            Intent intent = new Intent(audioService.getPlayAction(), null,
	                    this, audioService.getClass());
            	intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", trackIndex);
	            startService(intent);
	            
        		// Clearing trackTitleView makes updatePlaybackUi write the new now-playing title.
        		trackTitleView = null;
	        	// If the service is not bound yet, the play intent is also used to bind; otherwise
	        	// the UI is refreshed at once.
	        	if (!serviceBound) {
	        		bindRequested = true;
		        	bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
	        	} else {
	        		updatePlaybackUi();
	        	}
        	}
        }
	}
	
	void setTimeText(String text) {
		if (timeCurrentView == null) {
    		timeCurrentView = (TextView) findViewById(R.id.time_current);
    	}
        if (timeCurrentView != null) {
        	timeCurrentView.setText(text);
        }
    }
    
    void setTrackTitle(String title) {
    	// statusText is kept even when the view is missing, so it can be saved and restored.
    	statusText = title;
    	
		if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
        if (trackTitleView != null) {
        	trackTitleView.setText(title);
        }
    }
    
    /**
     * Publishes a freshly built playlist through setCurrentPlaylist, then asks the manager to fill
     * it from the track resource arrays and save it; a PLAYLIST_EXPANDED or ERROR broadcast ends
     * the spinner shown here.
     */
    final void expandPlaylist() {
		Intent serviceIntent = new Intent("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio41667_PlaylistManager.class);
		
		// Expand the playlist
		Playlist queue =
    			new PlaylistBuilder(this).setBaseFolder(
						"Radio41667/radio_playlist_300122_315366_41667")
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(currentPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName()).build();
		if (queue != null) {
			Radio41667_PlaylistManager.setCurrentPlaylist(queue);
			
			// Fill in the new files/titles/track types and save the new
			// playlist
			serviceIntent.putExtra(
    				"com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID",
    				R.array.Radio41667_track_files);
    		serviceIntent.putExtra(
    				"com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID",
    				R.array.Radio41667_track_titles);
    		serviceIntent.putExtra(
    				"com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
    				R.array.Radio41667_track_descriptions);
    		serviceIntent.putExtra(
    				"com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio41667_track_types);
    		serviceIntent.putExtra(
    				"com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME",
    				"Radio41667_playlist.json");
    		serviceIntent.putExtra(
    				"com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
    				true);
    		
    		startService(serviceIntent);
    		
    		showRefreshProgress();
    	} else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist,
            		Toast.LENGTH_LONG).show();
    		refreshList(getListView());
    	}
    }
	
	/**
	 * The stored preference wins; otherwise the local playlist's mode, then the service's, then
	 * SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf throw.
	 */
	final PlaylistMode currentPlaylistMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode preferenceMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
    	if (preferenceMode == null) {
        	if (playlist != null) {
            	preferenceMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
            	preferenceMode = audioService.getPlaylistMode();
            } else {
            	preferenceMode = PlaylistMode.SEQUENTIAL;
            }
    	}
    	return preferenceMode;
	}
	
	/**
	 * Example: first visible row 5 scrolled 12 px above the top stores listIndex 5 and listTop
	 * -12, which refreshList passes to setSelectionFromTop.
	 */
	private void savePlaybackState() {
		int top = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int topY = (v == null ? 0 : v.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", top);
				edit.putInt("listTop", topY);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
	
	/**
	 * True whenever the bound service holds this same playlist, whether or not it is actually
	 * playing.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports no
	 * phone.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager =
				(TelephonyManager) Radio41667.this.getSystemService(
						TELEPHONY_SERVICE);
		return telephonyManager == null ||
				telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * An active service supplies the now-playing text plus any shareable URI; otherwise the
	 * playlist's current item is described, and with no text at all the theme title fills
	 * listening_to.
	 */
	private Intent createShareIntent() {
		String text = "";
        if (audioService != null && audioService.isActive()) {
        	String nowPlaying = audioService.getNowPlayingText();
        	// The no-track message is not shared as if it were a track.
        	if (nowPlaying != null && nowPlaying.length() > 0 &&
        			!nowPlaying.equals(getString(R.string.no_track))) {
        		text = getString(R.string.listening_to, nowPlaying);
        	}
        	
        	AudioItem item = audioService.getCurrentItem();
        	if (item != null && item.hasShareableUri()) {
        		if (text.length() > 0) {
 	       	  			text += " ";
 	       	  	}
       	  		text += item.getUri();
 	       	}
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
        	String text2 = describeItem(playlist.getCurrentItem());
        	if (text2 != null && text2.length() > 0) {
        		text = text2;
        	}
        }
        if (text.length() == 0) {
    		text = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeIndex));
    	}
    	
    	Intent intent2 = new Intent(Intent.ACTION_SEND);
    	intent2.setType("text/plain");
    	intent2.putExtra(Intent.EXTRA_TEXT, text);
		return intent2;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * With the refresh item present the spinner is set directly and nothing stays pending; without
	 * it progressShown asks onCreateOptionsMenu to apply it later.
	 */
	private void showRefreshProgress() {
		boolean setup = false;
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShown = setup;
		} else {
			progressShown = true;
		}
	}

	/**
	 * Also called from onStop, so a spinner still pending at stop is dropped.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		progressShown = false;
	}
	
	final void updatePlaybackUi() {
		// Does nothing unless the service holds this playlist.
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.isActive()) {
	        	if (trackTitleView == null) {
		        	setTrackTitle(audioService.getNowPlayingText());
	        	}
		        
	        	if (seekBar == null) {
	        		seekBar = (SeekBar) findViewById(R.id.seekbar);
	        	}
	        	if (seekBar != null) {
	        		seekBar.setMax(audioService.getDuration());
	        	}
		        
			    int duration = audioService.getPosition();
			    // A position of -1 shows 0:00.
			    if (duration != -1) {
			    	String time = TimeFormatter.format(duration);
			    	setTimeText(time);
			    } else {
			    	setTimeText("0:00");
			    }
			    
				// The position updater is scheduled only while playing, one second ahead; removing
				// it first keeps a single pending callback.
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.removeCallbacks(positionUpdater);
					timeCurrentView.postDelayed(positionUpdater, 1000);
			    }
			} else {
				setTimeText("0:00");
			}
	        
	        updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Posted on timeCurrentView by updatePlaybackUi and removed in onStop.
	 */
	Runnable positionUpdater = new Radio41667PositionUpdater(this);

	/**
	 * Whether the track-info dialog is up; saved across recreation and it forces a zero max age on
	 * the next playlist load.
	 */
	boolean showingTrackInfo;

	/**
	 * Item whose info dialog 3 should fetch; saved so a lookup resumes after recreation.
	 */
	AudioItem pendingTrack;

	void savePlaylist() {
		Intent serviceIntent = new Intent("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.action.SAVE", null,
				this, Radio41667_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME",
				"Radio41667_playlist.json");
		// The playlist is published as the manager's current playlist before the SAVE intent is
		// sent.
		Radio41667_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}
}
