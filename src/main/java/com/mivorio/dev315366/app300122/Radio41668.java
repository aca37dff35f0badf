/*
 * Shows the radio playlist in a list activity with play, pause, stop, previous, next, shuffle and
 * repeat controls, and drives an AudioService through start intents and direct calls on the bound
 * instance. onStart binds the service and registers three receivers that feed playback and
 * playlist-manager broadcasts back into the package-visible fields. onStop saves the playlist,
 * unbinds the service and unregisters the receivers, so these two methods must stay paired. The
 * playlist is either built from resource arrays or comes from Radio41668_PlaylistManager, which
 * loads, expands and saves it as a JSON file and answers by broadcast. Scroll position, track info
 * and status text survive recreation through preferences and the instance bundle.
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
import android.widget.ListAdapter;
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

public class Radio41668 extends SherlockListActivity implements android.view.View.OnClickListener {

	private static boolean debugMode = true;

	/**
	 * Shared by all instances of this activity. onCreate asks it whether the home button should
	 * act as up for the "list" screen.
	 */
	private static HomeUpChecker homeUpChecker = new HomeUpChecker();

	/**
	 * Stays -1 when the window manager returns no display; otherwise it holds the rotation read at
	 * the end of onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * -1 means no theme has been chosen yet. onCreate then replaces it with ThemeHelper's default,
	 * which is also used for the action bar and the share fallback text.
	 */
	int themeColor = -1;

	/**
	 * Added to list positions to turn them into playlist indexes. Nothing in this class changes
	 * its default of 0, so the row at position 4 maps to index 4.
	 */
	private int listOffset;

	/**
	 * Reread from PodcastPreferences on each onStart.
	 */
	private PlaybackMode playerMode = PlaybackMode.STREAM;

	private TextView trackTitleView;

	/**
	 * Package-visible so the receivers can show it after blinking. setTimeText looks it up lazily,
	 * and it also hosts the positionUpdater callbacks.
	 */
	TextView timeCurrentView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	private ImageView backgroundImage;

	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved in
	 * the bundle and compared with no_track to decide whether a stop clears the title.
	 */
	String statusText;

	/**
	 * Vertical scroll of the track info dialog. It is read from the dialog's ScrollView when state
	 * is saved and restored through the bundle.
	 */
	int trackInfoScrollY;

	private Toast toast = null;

	/**
	 * These track info fields fill dialog 2. A null or empty value hides that field's heading,
	 * divider and text.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;
	
	/**
	 * When true, the next refreshList that has both a playlist and a service starts track 0 if the
	 * service is idle or busy with another playlist, then clears the flag.
	 */
	boolean restorePending;

	private MenuItem refreshMenuItem;

	/**
	 * Used by onStart, playTrack and onStop. unbindService must receive the same object that was
	 * passed to bindService.
	 */
	private ServiceConnection audioConnection;

	private Radio41668$AudioServiceReceiver audioReceiver;

	private Radio41668$SetRingtoneReceiver ringtoneReceiverReceiver;
	
	private Radio41668$PlaylistManagerReceiver playlistReceiver;

	private ServiceConnection cacheConnection;

	/**
	 * Started by startLoadTask, and cancelled in onStop and in cancelLoadTask.
	 */
	private Radio41668CacheSyncTask loadTask;

	/**
	 * Works together with bindRequested to guard binding. onStart binds only when both are false,
	 * and onStop unbinds when either is true and then resets both.
	 */
	boolean serviceBound = false;

	private boolean bindRequested = false;

	/**
	 * When this is null, download and delete actions start AudioCacheService with an intent
	 * instead of calling it directly.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Direct handle to the playback service. onDestroy clears it, and the handlers that use it
	 * check for null first.
	 */
	AudioService audioService;

	/**
	 * The list's playlist. The playlist receiver replaces it after loads and expansions, and
	 * isSamePlaylist compares it with the service's playlist to tell whether the service is
	 * playing this list.
	 */
	Playlist playlist;

	SeekBar seekBar;

	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the
	 * activity. onPrepareDialog uses it to report track info failures.
	 */
	private final Handler handler;

	/**
	 * Track whose info dialog 3 is fetching. It is saved as GettingTrackInfo so a recreated
	 * activity knows a lookup was under way.
	 */
	AudioItem pendingTrack;
	
	/**
	 * The running info lookup, cancelled and cleared in onDestroy.
	 */
	TrackInfoTask infoTask;

	/**
	 * The three sound flags and the share flag decide which entries onCreateContextMenu adds.
	 * onContextItemSelected checks them again before acting.
	 */
	private boolean ringtoneMenuEnabled = false;
	
	private boolean notificationMenuEnabled = false;

	private boolean alarmMenuEnabled = false;

	private boolean shareMenuEnabled = true;

	/**
	 * While this is false, onCreateOptionsMenu removes the share action item.
	 */
	private boolean shareActionEnabled = false;
	
	/**
	 * Whether the playlist comes from the playlist manager's expandable storage. It decides
	 * whether onStop saves the playlist and whether onRestart reloads or expands it.
	 */
	private boolean playlistExpandable;

	/**
	 * True while dialog 2 shows filled-in track info. When restored from the bundle, it makes
	 * onCreate pass a maximum age of 0 to the playlist load.
	 */
	boolean showingTrackInfo;

	private View trackInfoView;

	boolean finishing = false;

	/**
	 * updateNowPlaying posts this on timeCurrentView one second ahead, and onStop removes it.
	 */
	Runnable positionUpdater;

	/**
	 * Built in the constructor with a SeekTickListener. The receivers start its blinking on pause
	 * and stop it on the other states.
	 */
	ProgressTicker seekUpdater;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Set for expandable playlists. onCreateOptionsMenu keeps the refresh item only while this is
	 * true.
	 */
	private boolean needRefreshAction;

	/**
	 * Remembers a progress request made before the refresh menu item existed, so
	 * onCreateOptionsMenu can show it. It is saved in the bundle across recreation.
	 */
	private boolean progressRequested;

	boolean resumeAfterStop;

	AudioCache currentTask;

	/**
	 * List scroll state from the bundle. onResume applies it once and then clears it, so later
	 * resumes keep the user's own scroll.
	 */
	private Parcelable listState;

	/**
	 * Each helper built here receives this activity, so all of them exist before onCreate runs.
	 * The handler belongs to the constructing thread.
	 */
	public Radio41668() {
		handler = new Handler();
		audioConnection = new AudioConnection(this);
		cacheConnection = new CacheConnection(this);
		seekUpdater = new ProgressTicker(new SeekTickListener(this));
		positionUpdater = new PositionRunnable(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// AdManager is notified before the default back handling finishes the activity.
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		// Buttons are told apart by view id; any other id falls through with no action.
		int id = v.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				// The service gets this playlist before the play intent so that TRACK_INDEX refers
				// to it. Without a playlist, index 0 is sent.
				audioService.setPlaylist(playlist);
				audioService.absolveUserInteraction();

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int trackIndex = 0;
				if (playlist != null) {
					trackIndex = playlist.getCurrentIndex();
				}
				intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
				startService(intent);

				AnalyticsHelper.sendEvent("Radio", "Play", "Radio41668");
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
			// Previous and next go to the service only while it plays this playlist. Otherwise
			// they move the local selection and redraw the list, or show a warning when there is
			// no playlist.
			if (isPlayingFromPlaylist()) {
				Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.previous();	
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.next) {
			if (isPlayingFromPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the box toggles between
			// the two. hasChanged is set on both paths.
			boolean hasChanged = false;
			PlaylistMode mode = getPlaylistMode();
			String message = null;
			if (mode == PlaylistMode.SEQUENTIAL) {
				mode = PlaylistMode.SHUFFLE;
				message = "Shuffle is on.";
				hasChanged = true;
			} else {
				mode = PlaylistMode.SEQUENTIAL;
				message = "Shuffle is off.";
				hasChanged = true;
			}
			if (hasChanged) {
				setPlaylistMode(mode, message);
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist the
			// mode reads as OFF, so the first tap asks for ONE_TRACK.
			RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
			switch (mode) {
				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				}
				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				}
				default :
					break;
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id carries the list row position and the group id selects the action. Unknown
		// groups and an id of -1 go to the superclass.
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			// Converts the row position to a playlist index; for example, row 3 with offset 0
			// gives index 3.
			index += listOffset;
			handled = true;
			switch (item.getGroupId()) {
				default : {
					handled = super.onContextItemSelected(item);
					break;
				}
				// Groups 14 and 15 behave alike: each plays the chosen track and logs a play
				// event.
				case 14: {					
					playTrack(index);
					AnalyticsHelper.sendEvent("Radio", "Play", "Radio41668");
					break;
				}
				case 15: {
					playTrack(index);
					AnalyticsHelper.sendEvent("Radio", "Play", "Radio41668");
					break;
				}					
				case 11 : {
					// Download file and play it
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// Only cacheable items that are not live streams are downloaded. With
							// a bound cache service the call is direct; otherwise a DOWNLOAD
							// intent carries the URI and AUTOPLAY set to true.
							if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, true);
								} else {
									Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
									startService(intent);
								}
								AnalyticsHelper.sendEvent("Radio", "Play", "Radio41668");
							}
						}
					}
					break;
				}
				case 12 : {
					// Download file...
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// Same as group 11, but with autoplay off and no analytics event.
							if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				}
				case 13 : {
					// Cancel download
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				}
				case 16 : {
					if (audioService != null && playlist != null) {
						// Pause and stop act only when the row is the service's current track on
						// this same playlist; other rows are ignored.
						boolean wasPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (wasPlaying) {
							audioService.absolveUserInteraction();
							audioService.doubtUserInteraction(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				case 17 : {
					if (audioService != null && playlist != null) {
						boolean wasPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (wasPlaying) {
							audioService.absolveUserInteraction();
							audioService.doubtUserInteraction(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				case 18 : {
					if (audioService != null && playlist != null) {
						boolean update = false;
						// If the row is playing, its player is released before the entry is
						// queued, and the list is redrawn even without a cache service. Otherwise
						// both the queuing and the redraw need the cache service.
						boolean wasPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (wasPlaying) {
							audioService.absolveUserInteraction();
							audioService.doubtUserInteraction(false);
							audioService.releasePlayer();
							update = true;
							if (audioCacheService != null) {
								audioCacheService.putItem(playlist.getEntry(index), 0, CacheState.QUEUED);
							}
						} else {
							if (audioCacheService != null) {
								audioCacheService.putItem(playlist.getEntry(index), 0, CacheState.QUEUED);
								update = true;
							}	
						}
						if (update) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case 19: {
					// Delete from cache
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheService != null) {
								// Deletion goes directly to a bound cache service, or otherwise
								// through a DELETE intent that carries the URI.
								audioCacheService.deleteCachedFile(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE", null, 
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				}	
				case 1 : {
					// Groups 1 to 3 map to the ringtone, notification and alarm types, and each is
					// ignored while its menu flag is off.
					if (ringtoneMenuEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2 : {
					if (notificationMenuEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3 : {
					if (alarmMenuEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case 4 : {
					if (shareMenuEnabled) {
						Intent shareIntent = null;						
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {	
								// If the item yields no text, the share falls back to listening_to
								// with the theme title, the same rule createShareIntent uses.
								String listeningToText = buildNowPlayingText(audioItem);
								if (listeningToText.length() == 0) {
									String address = ThemeHelper.getTitle(this, themeColor);
									listeningToText = getString(R.string.listening_to, address);
								}								
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, listeningToText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}				
					break;
				}
				case 6 : {
					// Show track info
					if (playlist != null) {
						AudioItem selectedTrack = playlist.getItem(index);
						if (selectedTrack != null) {
							selectedTrack.getType().isLiveStream();
							// Stores the item and opens dialog 3; the lookup itself starts in
							// onPrepareDialog.
							pendingTrack = selectedTrack;
							showDialog(3);
						}
					}
					break;
				}
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // True when the saved state had a pending lookup or an open info dialog. In that case the
        // playlist load gets a maximum age of 0.
        boolean containsMetadata = false;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			// Inflates the controls layout into the stub. -1 is View.NO_ID, so the inflated root
			// gets no id of its own.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View content = stub.inflate();
			if (content == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView statusView = (TextView)content.findViewById(R.id.track_title);
				if (statusView != null) {
					try {
						int titleColor = Color.parseColor("#bebebe");
						statusView.setTextColor(titleColor);
					} catch (IllegalArgumentException e) {
						// Invalid color; keep the default.
					}
				}
			}
		}
		
		// The buttons are found after inflation so that views from the inflated controls are
		// reachable, and each gets this activity as its click listener.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		AnalyticsHelper.initialize((Context) this);
      
		if (themeColor == -1) {
			themeColor = ThemeHelper.getDefaultTheme((Context) this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupHomeButton(actionBar, false, homeUpChecker
					.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeColor);
		}
		
		ListView listView = getListView();
		// Long presses on list rows then go to onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.radio41668_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB colour with alpha 0x7F, about half transparent, laid over the background image.
			frosting.setBackgroundColor(0x7F333333);
		}
		
		// Restores what onSaveInstanceState wrote, under the same keys. A restored status text is
		// shown at once.
		if (savedInstanceState != null) {
			// Restore track info and status text
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            containsMetadata = pendingTrack != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		restorePending = false;
		// If the manager is not already loading, an expandable playlist is loaded from its saved
		// file; otherwise the playlist is built from the resource arrays and shown at once. If the
		// manager is loading, its answer arrives by broadcast, so only the expandable flag and the
		// refresh progress are set up here.
		if (!Radio41668_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41668_track_types, R.array.Radio41668_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
                // 24 * 3600 * 1000 = 86,400,000 ms, which is one day. The value is 0 when track
                // info state was restored.
                long cacheDuration = (!showingTrackInfo && !containsMetadata) ? 24 * 3600 * 1000 : 0;
				loadPlaylist(cacheDuration);
			} else {
				// Build the playlist from the resources
				playlist = new PlaylistBuilder(this).setBaseFolder("Radio41668/radio_playlist_300122_315366_41668")
						.setTrackResources(this, R.array.Radio41668_track_files, R.array.Radio41668_track_titles, R.array.Radio41668_track_descriptions, R.array.Radio41668_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// Both flags get the same value, and only on a fresh start, because a saved state
				// has already restored them.
				needRefreshAction = playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41668_track_types, R.array.Radio41668_track_files);
			} 
			if (Radio41668_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// The hardware volume keys then adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.onCreate(this);
		
		AppStarter.start(this);
		
	    // Cache the display rotation value.
	    final Display currentDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    if (currentDisplay != null) {
	        displayRotation = currentDisplay.getRotation();
	    }		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Entries store the raw row position as their id, and onContextItemSelected adds
		// listOffset to it again. An invalid position or a missing playlist adds no entries.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					// Get extended track info
					menu.setHeaderTitle(audioItem.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry also needs telephony, as reported by isPhoneAvailable.
				if (ringtoneMenuEnabled && isPhoneAvailable()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationMenuEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmMenuEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareMenuEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Dialog 0 is the about box, 2 is the track info view and 3 is an indeterminate progress
		// dialog shown while info loads. Other ids go to the superclass.
		switch (id) {
			case 0 : {
				dialog = AboutDialog.createDialog(this);
				break;
			}
			case 2 : {
				// Track info
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				dialog = builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio41668DialogClickListener(this))
						.setOnCancelListener(new Radio41668DialogCancelListener(this))
						.create();
				break;
			}
			case 3 : {
				// Getting track info
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TaskCancelListener(this));
				dialog = progressDialog;
				break;
			}
			default : {
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		int menuResID = R.menu.radio_list_options_menu;				
		inflater.inflate(menuResID, menu);
		// The share provider needs its intent now, so the intent is built from the playback state
		// at the time the menu is created.
		if (shareActionEnabled) {
			com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.share);
			if (item != null) {				
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");						
				Intent shareIntent = createShareIntent();
				provider.setShareIntent(shareIntent);
			}						
		} else {			
			menu.removeItem(R.id.share);
		}
		ThemeHelper.inflateCommonMenu(inflater, menu);
		// The refresh item stays only for expandable playlists. A progress request made earlier is
		// applied now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressRequested) {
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
		// After the superclass runs, the pending lookup is cancelled, references are dropped and
		// the background image loses both of its drawables.
		AdManager.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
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
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// Negative adjusted positions are ignored; the superclass is called either way.
		int adjustedPosition = position + listOffset;
		if (adjustedPosition >= 0) {
			playTrack(adjustedPosition);
			AnalyticsHelper.sendEvent("Radio", "Play", "Radio41668");
		}
		super.onListItemClick(listView, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			}
			case R.id.refresh: {
				// Reload the playlist...
				savePlaybackPosition();
				expandPlaylist();
				AnalyticsHelper.sendEvent("Radio", "Refresh", "Radio41668");
				AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);		
				handled = true;
				break;
			}
			case R.id.share: {
				Intent shareIntent = createShareIntent();						
				startActivity(shareIntent);
				handled = true;
				break;
			}
			// The shuffle items leave handled false, so ThemeHelper and the superclass still
			// receive them.
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
			// The repeat items count as handled only when there is a playlist.
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				if (playlist != null) {		
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
		}
		// Items not handled here go to ThemeHelper first and then to the superclass.
		if (!handled) {
			if (ThemeHelper.handleMenuItem(this, item)) {
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onPause(this);
		super.onPause();
		// The list scroll is stored on each pause so that refreshList can restore it later.
		savePlaybackPosition();
		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2 : {
				// Filled only while showingTrackInfo is set. The title falls back to
				// track_has_no_title. Each other field shows its heading, divider and text
				// together when it is non-empty, and hides all three otherwise.
				if (showingTrackInfo && trackInfoView != null) {
					TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (tv != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							tv.setText(trackInfoTitle);
						} else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}
					View v = trackInfoView.findViewById(R.id.artist_heading);
					View vLine = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (v != null) {
							v.setVisibility(View.VISIBLE);
						}
						if (vLine != null) {
							vLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (v != null) {
							v.setVisibility(View.GONE);
						}
						if (vLine != null) {
							vLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					v = trackInfoView.findViewById(R.id.album_heading);
					vLine = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (v != null) {
							v.setVisibility(View.VISIBLE);
						}
						if (vLine != null) {
							vLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (v != null) {
							v.setVisibility(View.GONE);
						}
						if (vLine != null) {
							vLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					v = trackInfoView.findViewById(R.id.year_heading);
					vLine = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (v != null) {
							v.setVisibility(View.VISIBLE);
						}
						if (vLine != null) {
							vLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (v != null) {
							v.setVisibility(View.GONE);
						}
						if (vLine != null) {
							vLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					v = trackInfoView.findViewById(R.id.shoutcast_heading);
					vLine = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (v != null) {
							v.setVisibility(View.VISIBLE);
						}
						if (vLine != null) {
							vLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (v != null) {
							v.setVisibility(View.GONE);
						}
						if (vLine != null) {
							vLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					v = trackInfoView.findViewById(R.id.description_heading);
					vLine = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (v != null) {
							v.setVisibility(View.VISIBLE);
						}
						if (vLine != null) {
							vLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);
							
							ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
  							if (sv != null) {
  								// Posted rather than applied now, so the restored scroll is set
  								// after the view has handled the new text.
  								sv.post(new ScrollPositionRunnable(this, sv));
  							}
						}
					} else {
						if (v != null) {
							v.setVisibility(View.GONE);
						}
						if (vLine != null) {
							vLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
			case 3 : {
				if (pendingTrack != null) {
					// Live streams use RemoteTrackInfoTask on the URI, bundled assets use
					// ExtractMetadataTask on an asset file descriptor, and other items use
					// InfoLoadTask on the URI. The task is kept in infoTask so that onDestroy can
					// cancel it.
					if (pendingTrack.getType().isLiveStream()) {
						AudioItem trackLookupItem = pendingTrack;
						pendingTrack = trackLookupItem;
						RemoteTrackInfoCallback callback = new RemoteTrackInfoCallback(this, trackLookupItem);
						RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
						infoTask = task;
						String path = trackLookupItem.getUri();
						task.execute(path);
					} else {
						AudioItem trackLookupItem = pendingTrack;
						pendingTrack = trackLookupItem;
						TrackInfoMetadataListener cb = new TrackInfoMetadataListener(this, trackLookupItem);
						if (trackLookupItem.isAsset()) {
							ExtractMetadataTask lookup = new ExtractMetadataTask(cb);
							infoTask = lookup;
							try {
								String from = trackLookupItem.getUri();
								String sourceFolder = playlist != null ? playlist.getFolder() : null;
								String full = from;
								// Folder "radio" with URI "a.mp3" gives "radio/a.mp3"; a null or
								// empty folder leaves the URI as it is.
								if (sourceFolder != null && !"".equals(sourceFolder)) {
									full = sourceFolder + "/" + from;
								}
								AssetFileDescriptor afd = getAssets().openFd(full);
								lookup.execute(afd);
							} catch (IOException e) {
								// When the asset cannot be opened, the lookup state is cleared and
								// an error runnable is posted through the handler.
								e.printStackTrace();
								infoTask = null;
								pendingTrack = null;
								final AudioItem item = trackLookupItem;
								if (handler != null) {
									handler.post(new Radio41668TrackInfoErrorRunnable(this, item));
								}
							}
						} else {
							InfoLoadTask lookup = new InfoLoadTask(cb);
							infoTask = lookup;
							lookup.execute(trackLookupItem.getUri());
						}
					}
				}
				else {
					// With no pending track there is nothing to look up, so a failure runnable is
					// posted and a tracker event records the case.
					if (handler != null) {
						handler.post(new TrackInfoFailureRunnable(this));
					}
					AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
				}
				break;
			}
            case 0:
                // The about dialog refreshes its analytics notice each time it is shown.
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
        // Only expandable playlists are refreshed. EXPANDED status expands again, SAVED reloads
        // the file with a one-day maximum age, and any other status does nothing.
        super.onRestart();
		if (playlistExpandable) {
			AdManager.onRestart();
			PlaylistStatus playlistStatus = Radio41668_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				long ttl = (24 * 3600 * 1000);
				loadPlaylist(ttl);				
			}
		}
	}
	

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied later in onResume rather than here.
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
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the mark.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate and onRestoreInstanceState. The dialog
		// scroll is read live from its ScrollView.
		this.listState = getListView().onSaveInstanceState();		
		outState.putParcelable("listState", this.listState);
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", progressRequested);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onStart(this);

		ActionBar ab = getSupportActionBar();
		ThemeHelper.updateActionBar(ab, themeColor);

		playerMode = PodcastPreferences.getPlaybackMode(this);
		
		// Binds once per start; BIND_AUTO_CREATE creates the service if it is not already running.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev315366.app300122.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// clears the field, so there is one registration per start.
		if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio41668$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, audioFilter);
			}
		}
		
		if (ringtoneReceiverReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiverReceiver = new Radio41668$SetRingtoneReceiver(this);
			if (ringtoneReceiverReceiver != null) {
				registerReceiver(ringtoneReceiverReceiver, ringtoneFilter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio41668$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		
		// Brings the title, time and buttons up to date with a service that may already be
		// playing.
		updateNowPlaying();
		
		AnalyticsHelper.onActivityStart(this, "Radio");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// Saving is skipped while the manager is already saving.
			if (!Radio41668_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (timeCurrentView != null) {
			// Stops the once-a-second position updates while the screen is not visible.
			timeCurrentView.removeCallbacks(positionUpdater);
		}
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (ringtoneReceiverReceiver != null) {
			unregisterReceiver(ringtoneReceiverReceiver);
			ringtoneReceiverReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cleared views are looked up again on next use. A null trackTitleView also makes
		// updateNowPlaying reset the title from the service.
		trackTitleView = null;
		seekBar = null;

		// Any refresh spinner is hidden here because the playlist receiver that would hide it has
		// just been unregistered.
		hideRefreshProgress();

		AdManager.onStop(this);

		AnalyticsHelper.onActivityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Example: title "Song" with album "A", artist "B" and year "1999" gives "Song (A, B, 1999)".
	 * Artist only gives "Song (B)". Remote items get a space and their URI appended. Without a
	 * title the URI is used, or "" when it is empty. A non-empty result is wrapped in the
	 * listening_to string.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlaying = "";
		
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getTrackArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// needDash records that something is already inside the brackets, so the next part
				// gets a ", " prefix. For example, an empty album with artist "B" and year "1999"
				// gives "Song (B, 1999)".
				boolean needDash = false;
				boolean hasMore = hasAlbum || hasArtist || hasYear;
				if (hasMore) {
					title += " (";
					if (hasAlbum) {
						title += album;
						needDash = true;
					}
					if (hasArtist) {
						if (!needDash) {
							title += artist;
							needDash = true;
						} else {
							title += ", " + artist;
						}
					}
					if (hasYear) {
						if (!needDash) {
							title += year;
						} else {
							title += ", " + year;
						}
					}
					title += ")";
				}
				if (audioItem.hasShareableUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += audioItem.getUri();
				}						
			} else {
				title = audioItem.getUri();
				if (title != null && title.length() > 0) {
					title = audioItem.getUri();
				} else {
					title = "";
				}
			}
			nowPlaying = title;
		} 
		return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
	}
	
	@SuppressWarnings("deprecation")
	private void setAsRingtone(int trackIndex, int type) {
		
		// The checks run in order: external storage mounted, playlist present, valid index, not a
		// live stream, and telephony for ringtones. Each failure shows a toast and starts nothing.
		String sdcardState = android.os.Environment.getExternalStorageState();
		boolean sdcardMounted = Environment.MEDIA_MOUNTED.equals(sdcardState);
		
		if (!sdcardMounted) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist != null) {		
			AudioItem audioItem = null;
			if (playlist.isValidIndex(trackIndex)) {
				audioItem = playlist.getItem(trackIndex);
			}
			if (audioItem == null) {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			if (audioItem.getType().isLiveStream()) {
				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
			} else if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			} else {
				// The result comes back as a RINGTONE_SET or ERROR broadcast to the ringtone
				// receiver registered in onStart.
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", audioItem);
				intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE", type);
				startService(intent);
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}
	
	private void loadPlaylist(long ttl) {
		// Asks the manager to load the saved JSON file if it is no older than ttl milliseconds.
		// The outcome returns as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.action.LOAD", null, this, Radio41668_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41668_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", ttl);
		startService(intent);	
	}

	void refreshList(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls only hand it the new playlist.
			if (getListAdapter() == null) {				
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio41668));			
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll saved by savePlaybackPosition, or row 0 at offset 0 when nothing
			// was saved.
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (restorePending) {
				if (playlist != null && audioService != null) {
					boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());					
					// For example, an idle service, or an active one on another playlist, starts
					// track 0, while an active service on this playlist is left alone. The flag
					// stays set until both the playlist and the service exist.
					if (audioService.isIdle() ||
							(audioService.isActive() && !samePlaylist)) {
						playTrack(0);
					}
					restorePending = false;
				}
			}
		}
	}
	
	/**
	 * Hands the new playlist to the audio service, keeping the service's
	 * current track selected when the service plays the same playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.synchronizeState();
				// A service playlist equal to the current field needs no index recovery. One that
				// is not even the same playlist as the new one is left untouched, and the method
				// returns without handing anything over.
				if (!audioServicePlaylist.sameAs(playlist)) {
					if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int playlistIndex = audioServicePlaylist.getCurrentIndex();
					// When the service has no index, or the item at its index differs from the
					// service's current item, the item is searched in the new playlist by identity
					// and then by URI. A result of -1 leaves the new playlist's index unchanged.
					if (playlistIndex == -1 || !AudioItem.isSameItem(audioServicePlaylist.getItem(playlistIndex),
							audioService.getCurrentItem())) {
						// Try to get selected item from the service
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							playlistIndex = newPlaylist.indexOf(currentItem);
							if (playlistIndex == -1) {
								playlistIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							playlistIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(playlistIndex)) {
						newPlaylist.setCurrentIndex(playlistIndex);
					}
				}
				// The new playlist takes the service's playback state before it is handed over.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.absolveUserInteraction();
		}
	}

	/**
	 * True only when the cache service is bound and a file exists at the local path it maps the
	 * URI to. A null or empty URI gives false.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}
	
	private void setPlaylistMode(PlaylistMode mode, String message) {				
		// Remember the user's choice...
		
		Playlist fromServicePlaylist = null;
		
		// Both the local playlist and the service's copy get the mode, and its enum name is stored
		// under PLAYLIST_MODE, which getPlaylistMode reads first.
		if (playlist != null) {			
			playlist.setPlaylistMode(mode);
		}
		if (audioService != null) {
			fromServicePlaylist = audioService.getPlaylist();
		}
		if (fromServicePlaylist != null) {
			fromServicePlaylist.setPlaylistMode(mode);
		}
		
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());				
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);					
		}
	}

	private void setRepeatMode(RepeatMode mode, String message) {				
		// Remember the user's choice...
		if (audioService != null) {
			// The mode goes to the service and to the local playlist, and its name is stored under
			// REPEAT_MODE. A null or empty message shows no toast.
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());				
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);					
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so a new message replaces the one on screen instead of queuing
			// behind it.
			if (toast == null) {
				toast = Toast.makeText(Radio41668.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	void updatePlayButtons(boolean isPlaying) {
		// Pause shows only while this screen's playlist is playing. Exactly one of play and pause
		// is visible when both views exist.
		boolean showPause = isPlaying && isPlayingFromPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	void playTrack(int adjustedPosition) {
		if (playlist != null) {
			// Expects a list adapter to be set, because the item is read from it. The service gets
			// this playlist before the play intent so that TRACK_INDEX matches it.
			playlist.setCurrentIndex(adjustedPosition);
		}		
		ListAdapter adapter = getListAdapter();
		AudioItem track = (AudioItem) adapter.getItem(adjustedPosition);
		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.absolveUserInteraction();
			audioService.doubtUserInteraction(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", adjustedPosition);
			startService(intent);

			// Forces updateNowPlaying to refresh the title from the service.
			trackTitleView = null;
			
			// When not yet bound, the play intent is reused to bind; otherwise the screen is
			// updated at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	void cancelLoadTask() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	void startLoadTask() {
		// Each call replaces the stored task reference, and the task reaches this activity through
		// its radio field.
		loadTask = new Radio41668CacheSyncTask();
		loadTask.radio = this;
		loadTask.execute();
	}

	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	private String getTypeLabel(int type) {
		String label = "";
		switch (type) {
			// Only the three RingtoneManager types have labels; any other type throws
			// IllegalArgumentException.
			default : {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
			case RingtoneManager.TYPE_RINGTONE : {
				label = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION : {
				label = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM : {
				label = getString(R.string.alarm_sound);
				break;
			}
		}
		return label;
	}
	
	void setTrackTitle(String text) {
		// The text is recorded even when the view is missing, so it is still saved with the
		// instance state.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	void expandPlaylist() {
		// Publishes a base playlist, with folder and modes but no track resources, through the
		// manager's static slot. It then asks the manager to fill that playlist from the resource
		// arrays and save the result. The refresh progress shows until PLAYLIST_EXPANDED or
		// ERROR_EXPANDING arrives.
		Intent intent = new Intent(
				"com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio41668_PlaylistManager.class);
		Playlist source = new PlaylistBuilder(this).setBaseFolder("Radio41668/radio_playlist_300122_315366_41668")
				.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
		if (source != null) {
			Radio41668_PlaylistManager.setCurrentPlaylist(source);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", R.array.Radio41668_track_files);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio41668_track_titles);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio41668_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio41668_track_types);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41668_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());		
		}		
	}
	
	PlaylistMode getPlaylistMode() {
		// The mode comes from the stored PLAYLIST_MODE name, then the local playlist, then the
		// service, and finally SEQUENTIAL. A stored name the enum does not know makes valueOf
		// throw.
		String savedMode = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (mode == null) {
			if (playlist != null) {				
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {			
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}	
	
	private void savePlaybackPosition() {
		ListView listView = getListView();
		// Stores the first visible row and its top offset. For example, row 5 scrolled 20 pixels
		// above the top gives listIndex 5 and listTop -20, which refreshList passes back to
		// setSelectionFromTop.
		int listIndex = listView.getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", listIndex);
				ed.putInt("listTop", listTop);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	boolean isPlayingFromPlaylist() {
		// True only when both exist and the service's playlist is the same playlist as this
		// list's.
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean isPhoneAvailable() {
		// Defaults to true when no TelephonyManager is returned.
		boolean available = true;
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			available = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return available;
	}
	
	private Intent createShareIntent() {			
		String listeningToText = "";
		// With an active service, the text is its now-playing text unless that is no_track,
		// followed by any shareable URI. Otherwise it is the playlist's current item through
		// buildNowPlayingText. Empty text falls back to the theme title.
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 &&
					!title.equals(getString(R.string.no_track))) {
				listeningToText = getString(R.string.listening_to, title);
			}										
			AudioItem nowPlaying = audioService.getCurrentItem();
			if (nowPlaying != null && nowPlaying.hasShareableUri() == true) {
				if (listeningToText.length() > 0) {
					listeningToText += " ";
				}
				listeningToText += nowPlaying.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem nowPlaying = playlist.getCurrentItem();
			listeningToText = buildNowPlayingText(nowPlaying);
		}
		if (listeningToText.length() == 0) {
			String address = ThemeHelper.getTitle(this, themeColor);
			listeningToText = getString(R.string.listening_to, address);
		}		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, listeningToText);
		return shareIntent;
	}
	
	void showRefreshProgress() {
		// Before onCreateOptionsMenu has run there is no item, so the request is kept in
		// progressRequested.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRequested = false;
		} else {
			progressRequested = true;
			// refreshMenuItem will be set in onCreateOptionsMenu
		}
	}

	void hideRefreshProgress() {
		if (refreshMenuItem != null) {								
			refreshMenuItem.setActionView(null);
		}
		progressRequested = false;
	}

	void updateNowPlaying() {
		// Acts only while the service plays this playlist. The title is set only when
		// trackTitleView is null, and a position of -1 shows 0:00.
		if (audioService != null && isPlayingFromPlaylist()) {
				
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
			
				int pos = audioService.getPosition();
				if (pos != -1) {
					String text = TimeFormatter.format(pos);
					setTimeText(text);
				} else {
					setTimeText("0:00");
				}
			
				if (audioService.isPlaying() && timeCurrentView != null) {
					// Removing before posting keeps a single pending update, one second ahead.
					timeCurrentView.removeCallbacks(positionUpdater);
					timeCurrentView.postDelayed(positionUpdater, 1000);
				}																		
		
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}		
	}
	
	void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.action.SAVE", null, this, Radio41668_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41668_playlist.json");
		// The manager reads the playlist from its static slot, so the slot is set before the SAVE
		// intent starts.
		Radio41668_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
}
