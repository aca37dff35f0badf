/*
 * Shows a station's track list with playback controls and drives an AudioService that it binds to
 * in onStart and unbinds from in onStop. The playlist is built directly from resource arrays, or,
 * when the tracks use expandable storage, loaded or expanded by the Radio41677_PlaylistManager
 * service. That service reports back through broadcasts handled by the playlist manager receiver.
 * State, position and now-playing text come back from the audio service through the audio service
 * receiver, which calls the package-private methods and fields here. All three receivers are
 * registered in onStart and dropped in onStop, so screen updates only arrive while the activity is
 * started. Playback commands go to the service as startService intents that use the service's own
 * action strings.
 */
package com.mivorio.dev315366.app300122;

import android.app.Activity;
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

/**
 * The main activity for playing a radio stream.
 * Provides a UI that displays the list of tracks in the stream and controls for
 * play back.
 */
public class Radio41677 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugMode = true;
	/**
	 * Decides in onCreate whether the action bar home button acts as up for the "list" screen.
	 */
	private static HomeUpChecker themeHelper = new HomeUpChecker();

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private View trackInfoView;
	private MenuItem refreshItem;

	/**
	 * Dialog ids for showDialog and onCreateDialog. The track info result dialog uses the literal
	 * id 2 in onCreateDialog and onPrepareDialog.
	 */
	static final int DIALOG_ABOUT = 0;
	static final int DIALOG_GET_TRACK_INFO = 3;

	// Activity state
	Playlist playlist;
	/**
	 * True when the track resources describe expandable storage. The playlist then comes from the
	 * manager service, is saved in onStop and is reloaded in onRestart. The flag is kept across
	 * recreation as PlaylistIsExpandable.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next updateList with a bound service may start the first track and then
	 * clears the flag; onCreate resets it to false.
	 */
	boolean needsPlaylistSync;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean isRetainingInstance;

	/**
	 * List scroll state saved or restored from the bundle; onResume applies it once and nulls it.
	 */
	private Parcelable savedListState;
	/**
	 * Remembers a refresh that started before the refresh menu item existed, so
	 * onCreateOptionsMenu can show the spinner later. It is saved as StartProgressWhenActionReady.
	 */
	private boolean refreshInProgress;
	/**
	 * Keeps the refresh menu item; it is true only for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Added to list positions to get playlist indices in click and context menu handling.
	 */
	private int listOffset;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	/**
	 * Last text given to setTrackTitle. The receivers compare it with the no_track string, and it
	 * is saved and restored as StatusText.
	 */
	String statusText;

	// Theme
	int themeIndex = -1;
	private ImageView backgroundImage;

	// Context menu features
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * False keeps the share action provider out of the options menu.
	 */
	private boolean shareMenuVisible = false;
	boolean skipDefaults = false;

	// Track info
	boolean showingTrackInfo;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoTitle;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	TrackInfoTask trackInfoTask;
	/**
	 * Item whose info is being fetched; it is saved as GettingTrackInfo and read in
	 * onPrepareDialog.
	 */
	AudioItem pendingTrackInfoItem;
	
	// Views
	private TextView trackTitleView;
	/**
	 * Looked up lazily by setTimeText; stopTimeBlinking does nothing while this is null.
	 */
	TextView timeCurrentView;
	/**
	 * Looked up lazily and cleared in onStop, so it is found again after the next start.
	 */
	SeekBar seekBar;
	
	// Audio player service
	AudioService audioService;
	/**
	 * Null when not bound; downloads and deletes then go through startService intents instead.
	 */
	AudioCacheService cacheService;
	AudioCache pendingLoader;
	boolean pendingPlay;

	// Background loading task
	private Radio41677CacheSyncTask loadTask;

	// Broadcast receivers
	private Radio41677$AudioServiceReceiver audioServiceReceiver;
	private Radio41677$SetRingtoneReceiver ringtoneReceiver;
	private Radio41677$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Created on the thread that builds the activity; it posts the track info error tasks.
	 */
	private final Handler handler = new Handler();
	/**
	 * updateNowPlaying posts this one second ahead while the service plays; onStop removes it.
	 */
	Runnable positionUpdater = new PlaybackProgressTask(this);

	private int displayRotation = -1;
	
	/**
	 * Provides a set of callbacks for the ServiceConnection instance.
	 */
	private ServiceConnection audioConnection = new RadioPlayerConnection(this);
	
	private ServiceConnection cacheConnection = new RadioCacheConnection(this);
	
	/**
	 * Blinks the elapsed time while playback is paused.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new Radio41677BlinkIndicatorTask(this));

	/**
	 * Reused for every showToast call, so a new message replaces the text of the current toast
	 * instead of queueing a second one.
	 */
	private Toast toast = null;
	
	// Service binding
	boolean isServiceBound = false;
	private boolean isBinding = false;

	/**
	 * Builds the "listening to" text for an item. For example, title "Song", album "A", year
	 * "1999" and no artist give "Song (A, 1999)", followed by a space and the URL when the item
	 * has one. Without a title only the URL is used, and a null item gives an empty string.
	 */
	private String formatTrackTitle(AudioItem audioItem) {
		String nowPlayingText = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getTrackArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				nowPlayingText = title;
				// The URL is appended only for items whose URI is shareable.
				if (audioItem.hasShareableUri()) {
					if (nowPlayingText.length() > 0) nowPlayingText += " ";
					nowPlayingText += audioItem.getUri();
				}
			} else {
				String url = audioItem.getUri();
				if (url != null && url.length() > 0) {
					nowPlayingText = audioItem.getUri();
				}
			}
		}
		// An empty result stays empty instead of becoming the template with blank text, so callers
		// can test length() == 0 and fall back to the app name.
		String listeningText = nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
		return listeningText;
	}
	
	/**
	 * Starts a service that sets a ringtone to the selected track
	 * @param position	The position of the selected track in the list
	 * @param type		The type of ringtone, notification sound, or alarm
	 */
	private void startSetRingtone(int position, int type) {
  		// Every failure path ends in a long toast rather than an exception: no mounted storage, no
  		// playlist, an invalid position or a live stream.
  		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(position)) {
					selectedItem = playlist.getItem(position);
				}
				if (selectedItem != null) {
					// A live stream has no file to copy, so it cannot become a ringtone,
					// notification or alarm sound.
					if (selectedItem.getType().isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (isNonPhoneDevice() || type != RingtoneManager.TYPE_RINGTONE) {
			    		Intent intent = new Intent(this, SetRingtoneService.class);
			    		intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", selectedItem);
			    		intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			    		intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE", type);
			    		startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved JSON playlist if it is younger than maxAge milliseconds.
	 * The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which leads to
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41677.PlaylistManager.action.LOAD", null, this, Radio41677_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41677_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Does nothing without a list view, not even the playlist sync below. The first call creates
	 * the adapter; later calls swap the playlist into the existing one.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio41677));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restore previous list position if possible.
	    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    	if (prefs != null) {
	    		int listIndex = prefs.getInt("listIndex", 0);
	    		int listTop = prefs.getInt("listTop", 0);
	    		ListView v = getListView();
	    		v.setSelectionFromTop(listIndex, listTop);
	    	}
			// Playback restarts from the first track when the service reports itself idle, or
			// when it is stopped on a playlist this one is not compatible with.
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean isCompatible = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !isCompatible)) {
					// Start the media player from the first track.
					playTrack(0);
				}
				// Cleared even when nothing was started, so the check runs once per sync request.
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Synchronizes the given playlist with the one in the player service and hands it to the service.
	 */
	void syncPlaylistWithService(Playlist newPlaylist) {
		// Does nothing unless both the service and the new playlist exist, or when the service
		// holds another playlist; otherwise the service receives the new playlist and apply() is
		// called.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.synchronizeState();
				// When the service's playlist is sameAs the current activity playlist, the index
				// search is skipped and only the playback state is copied.
				if (!servicePlaylist.sameAs(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is trusted only if its item matches the service's
					// current item. Otherwise that item is looked up in the new playlist, first as
					// an item and then by URI, so a reloaded playlist holding a different object
					// with the same URI still finds it.
					int currentIndex = servicePlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// -1 or an out-of-range index leaves the new playlist's own current index
					// untouched.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service has no playlist yet, so a fresh service receives the
			// new playlist without any index matching.
			audioService.setPlaylist(newPlaylist);
			audioService.absolveUserInteraction();
		}
	}
	
	/**
	 * Sets the mode on the activity playlist and on the service's playlist, then stores its name
	 * as PLAYLIST_MODE, which getPlaylistMode reads first. A null or empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		if (audioService != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				servicePlaylist.setPlaylistMode(mode);
			}
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Sets the repeat mode on the service and the playlist, stores its name as REPEAT_MODE and
	 * shows the message if it is non-empty. Playlists built or received in this class are still
	 * given RepeatMode.OFF.
	 */
	private void setRepeatMode(RepeatMode value, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(value);
		}
		if (playlist != null) {
			playlist.setRepeatMode(value);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", value.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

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
	 * Pause is shown only while playing and while the service plays this activity's playlist; in
	 * every other case play is shown and pause hidden.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPauseButton = isPlaying && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks whether the cache service holds a downloaded file for the given URL.
	 */
	boolean isTrackCached(String url) {
		// False without a cache service or a URL; otherwise it checks that a file exists at the
		// path the cache service maps the URL to.
		return cacheService != null && url != null && url.length() > 0 && new File(cacheService.getLocalPath(url)).exists();
	}
	
	/**
	 * Requires a list adapter: the item is read from it with the same position that becomes the
	 * playlist index.
	 */
	void playTrack(int position) {
		// Update playlist position
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// Get the track and start playing
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			// The service takes this playlist before the play intent, so the TRACK_INDEX extra
			// refers to it.
			audioService.setPlaylist(playlist);
			audioService.absolveUserInteraction();
			audioService.doubtUserInteraction(false);
        	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        	intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", position);
        	startService(intent);
			// Bind to the service if not yet bound
			trackTitleView = null;
			// When already bound, the screen is refreshed at once; otherwise the service is bound
			// with the same intent and the refresh waits for the connection.
			if (!isServiceBound) {
	    		isBinding = true;
	    		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Sets the text that displays the amount of time that has elapsed during playback of the current track.
	 * @param timeText The elapsed time text
	 */
	void setTimeText(String timeText) {
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	}
    	if (timeCurrentView != null) {
    		timeCurrentView.setText(timeText);
    	}		
	}

	/**
	 * Stops the elapsed time blinking and shows it.
	 */
	void stopTimeBlinking() {
		// Only acts once setTimeText has looked up the time view.
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resets the seek bar and the elapsed time text.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	void startTimeBlinking() {
		if (progressTimer != null) {
			progressTimer.startBlinking();
		}
	}

	/**
	 * cancel(true) may interrupt a task that is running; onStop also cancels it and clears the
	 * reference.
	 */
	void cancelCacheSyncTask() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	/**
	 * A task instance can run only once, so each start creates a new one and gives it this
	 * activity through its radio field.
	 */
	void startCacheSyncTask() {
		loadTask = new Radio41677CacheSyncTask();
		loadTask.radio = this;
		loadTask.execute();
	}

	/**
	 * Gets the string that describes the type of ringtone in a menu item.
	 * @param ringtoneType One of the RingtoneManager.TYPE_ values.
	 * @return The string for the type.
	 * @throws IllegalArgumentException If the type is not supported.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String result;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		// Only the three RingtoneManager types are mapped; callers in this class pass only those.
		default:
			throw new IllegalArgumentException("Invalid type: "+ringtoneType);
		}
		return result;
	}
	
	void setTrackTitle(String title) {
		// statusText is kept even when the view is missing, so the receivers and
		// onSaveInstanceState see the latest text.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41677.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio41677_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		// The builder gets no track resources. Their ids travel in the intent, and the empty
		// playlist is published with setCurrentPlaylist before the service starts. The receivers
		// later read the result back with getCurrentPlaylist.
		Playlist playlist = builder
				.setBaseFolder("Radio41677/radio_playlist_300122_315366_41677")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
.setOwnerClass(getClass().getName())
				.build();
		if (playlist != null) {
			Radio41677_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", R.array.Radio41677_track_files);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio41677_track_titles);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio41677_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio41677_track_types);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41677_playlist.json");
			// The manager saves after expanding, which is why the PLAYLIST_EXPANDED handler does
			// not call savePlaylist.
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
			showRefreshProgress();
		} else {
			// When the builder fails, the list is redrawn with whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView v = getListView();
			updateList(v);
		}
	}
	
	/**
	 * Gets the playlist mode (sequential or shuffle).
	 * @return The playlist's mode, else the service's, else sequential.
	 */
	final PlaylistMode getPlaylistMode() {
		// A saved PLAYLIST_MODE wins over both the playlist and the service. valueOf throws
		// IllegalArgumentException if the stored name is not a PlaylistMode constant.
		String savedMode = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode result = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Saves the list position and playback state to preferences.
	 */
	private void savePlaybackState() {
		// listTop is the first visible child's top offset, 0 with no children. For example, index
		// 5 and top -20 makes updateList restore row 5 scrolled up 20 pixels.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt (0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				// The player state and current index are only written when a playlist exists. They
				// go to the activity's own preferences, not the shared AudioActivity file.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Gates most UI updates and every audio service broadcast. It is false whenever the service or
	 * the playlist is missing.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean isNonPhoneDevice() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// For example, a device reporting PHONE_TYPE_GSM gives true, and one reporting
		// PHONE_TYPE_NONE gives false.
		boolean result = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return result;
	}

	private Intent buildShareIntent() {
		String shareText = "";
		// An active service supplies its title, skipped when it equals no_track, plus the current
		// item's URL when that is shareable.
		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getTrackTitle();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			// Add the track URL if it has one
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.hasShareableUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem currentItem = playlist.getCurrentItem();
			shareText = formatTrackTitle(currentItem);
		}
		// Fallback text names the themed app title, so the share text is never empty.
		if (shareText.length() == 0) {
			String appName = ThemeHelper.getTitle(this, themeIndex);
			shareText = getString(R.string.listening_to, appName);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * If the refresh item exists, the spinner is shown now. Otherwise refreshInProgress remembers
	 * the request, and onCreateOptionsMenu calls back here once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Updates the track title, elapsed time, and play/pause buttons from the service state.
	 */
	final void updateNowPlaying() {
		// Nothing changes unless the service plays this activity's playlist.
		if (audioService != null && isServicePlayingPlaylist()) {
			if (audioService.isActive()) {
				// The title is taken from the service only while the view reference is null, as
				// after playTrack, onStop or before the first lookup.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getTrackTitle());
				}
				if (seekBar == null) {
					seekBar = (SeekBar)findViewById(R.id.seekbar);
				}
				if (seekBar != null) {
					// The seek bar's maximum is the duration, so the positions from
					// POSITION_CHANGED map straight onto its progress.
					seekBar.setMax(audioService.getDuration());
				}
				int position = audioService.getPosition();
				// A position of -1 means the service has none, shown as 0:00.
				if (position != -1) {
					String timeText = TimeFormatter.format(position);
					setTimeText(timeText);
				} else {
					setTimeText("0:00");
				}
				// Any pending updater is removed before one is posted a second later, so repeated
				// calls never stack ticks.
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.removeCallbacks(positionUpdater);
					timeCurrentView.postDelayed(positionUpdater, DateUtils.SECOND_IN_MILLIS);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * Starts a save playlist operation.
	 */
	final void savePlaylist() {
		// The playlist is published with setCurrentPlaylist before the SAVE intent; the resulting
		// PLAYLIST_SAVED broadcast is ignored by the receiver.
		Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41677.PlaylistManager.action.SAVE", null, this, Radio41677_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41677_playlist.json");
		Radio41677_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);		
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
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
    			if (audioService != null) {
    				audioService.setPlaylist(playlist);
    				audioService.absolveUserInteraction();
	            	Intent intent = new Intent(audioService.getPlayAction(), null, Radio41677.this, audioService.getClass());
	            	// The current index may be -1 when no track is selected, and is 0 without a
	            	// playlist; the player type value 3 matches the one onStart binds with.
	            	int index = playlist != null ? playlist.getCurrentIndex() : 0;
    				intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", index);
    				intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
	            	startService(intent);
					AnalyticsHelper.sendEvent("Radio", "Play", "Radio41677");
    			}
			} else if (id == R.id.pause) {
    			if (audioService != null) {
	            	Intent intent = new Intent(audioService.getPauseAction(), null, Radio41677.this, audioService.getClass());
	            	startService(intent);
    			}
			} else if (id == R.id.stop) {
    			if (audioService != null) {
 	            	Intent intent = new Intent(audioService.getStopAction(), null, Radio41677.this, audioService.getClass());
	            	startService(intent);
    			}
			} else if (id == R.id.prev) {
    			// While the service is absent or on another playlist, only the local index moves
    			// and the list is redrawn; nothing plays.
    			if (isServicePlayingPlaylist()) {
    				Intent intent = new Intent(audioService.getPrevAction(), null, Radio41677.this, audioService.getClass());
    				startService(intent);
    			} else if (playlist != null) {
   					playlist.previous();
        			BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
        			if (baseAdapter != null) {
        				baseAdapter.notifyDataSetChanged();
        			}
    			} else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
			} else if (id == R.id.next) {
    			if (isServicePlayingPlaylist()) {
 	            	Intent intent = new Intent(audioService.getNextAction(), null, Radio41677.this, audioService.getClass());
	            	startService(intent);
    			} else if (playlist != null) {
   					playlist.next(AdvanceMode.MANUAL);
        			BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
        			if (baseAdapter != null) {
        				baseAdapter.notifyDataSetChanged();
        			}
    			} else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggle shuffle mode
				PlaylistMode current = getPlaylistMode();
				// Any mode other than SEQUENTIAL counts as on, so the toggle turns shuffle off.
				if (current == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Toggle repeat mode
				RepeatMode current = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; without a playlist the cycle
				// starts from OFF.
				switch (current) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));;
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));;
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// Each item's id is the list row and its group is the action. onCreateContextMenu adds
		// groups 1 to 4 and 6, and groups 11 to 19 are handled here too.
		int itemId = item.getItemId();
		// The group value is the type of context menu item chosen. See onCreateContextMenu() for IDs.
		if (itemId != -1) {
			// Item ids hold the raw row, so listOffset is added here to get the playlist index.
			int position = itemId + listOffset;
			switch (item.getGroupId()) {
			case 1:
				// Set as ringtone
				if (ringtoneEnabled) {
					startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				// Set as notification sound
				if (notificationSoundEnabled) {
					startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				// Set as alarm sound
				if (alarmSoundEnabled) {
					startSetRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				// Share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String shareText = formatTrackTitle(audioItem);
							if (shareText.length() == 0) {
								String appName = ThemeHelper.getTitle(this, themeIndex);
								shareText = getString(R.string.listening_to, appName);
							}
						    shareIntent = new Intent(Intent.ACTION_SEND);
						    shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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
				handled = true;
				break;
			case 6:
				// Show track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null ) {
						audioItem.getType().isLiveStream();
						pendingTrackInfoItem = audioItem;
						// onPrepareDialog for this progress dialog starts the fetch for
						// pendingTrackInfoItem.
						Radio41677.this.showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				handled = true;
				break;
			case 11:
				// Play progressive
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Only cacheable items that are not live streams can be downloaded.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
						 	// The last argument matches the AUTOPLAY extra used when no cache
						 	// service is bound.
						 	cacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
							startService(intent);
						}
						AnalyticsHelper.sendEvent("Radio", "Play", "Radio41677");
					}
				}
				handled = true;
				break;
			case 12:
				// Download only
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case 13:
				// Cancel download
				if (playlist != null) {
					if (cacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				handled = true;
				break;
			case 14:
				// Play
				playTrack(position);
				AnalyticsHelper.sendEvent("Radio", "Play", "Radio41677");
				handled = true;
				break;
			case 15:
				// Play
				playTrack(position);
				AnalyticsHelper.sendEvent("Radio", "Play", "Radio41677");
				handled = true;
				break;
			case 16:
				// Pause
				if (audioService != null && playlist != null) {
					// Pause acts only when this row is the current item of the playlist the
					// service plays.
					boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isPlayingThis) {
						audioService.absolveUserInteraction();
						audioService.doubtUserInteraction(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case 17:
				// Stop
				if (audioService != null && playlist != null) {
					boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isPlayingThis) {
						audioService.absolveUserInteraction();
						audioService.doubtUserInteraction(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case 18:
				// Reset
				if (audioService != null && playlist != null) {
					boolean refreshAdapter = false;
					boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isPlayingThis) {
						audioService.absolveUserInteraction();
						audioService.doubtUserInteraction(false);
						// For the row that is playing, the player is released before the cache
						// priority is reset to 0; other rows only get the priority reset.
						audioService.releasePlayer();
						if (cacheService != null) {
							cacheService.setPriority(playlist.getEntry(position), 0);
						}
						refreshAdapter = true;		
					} else if (cacheService != null) {
						cacheService.setPriority(playlist.getEntry(position), 0);
						refreshAdapter = true;
					}
					if (refreshAdapter) {
						BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
						if (baseAdapter != null) {
		    				baseAdapter.notifyDataSetChanged();
		    			}
					}
				}
				handled = true;
				break;
			case 19:
				// Delete
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (cacheService != null) {
							// Without a bound cache service, the delete goes through a DELETE
							// intent carrying the same URI.
							cacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent i = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
							startService(i);
						}
					}
				}
				handled = true;
				break;
			}
		}
		// Item ids of -1 and unknown groups fall through to super.
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep their own id.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
					}
				}
			}
		}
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
  		// Initialize analytics
  		AnalyticsHelper.initialize(this);

  		// Set ActionBar theme.
  		if (themeIndex == -1) {
  			themeIndex = ThemeHelper.getDefaultTheme(this);
  		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean hasHomeIcon = themeHelper.shouldUseHomeAsUp(this, "list");
			ThemeHelper.setupHomeButton(actionBar, false, hasHomeIcon);
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}

		// Create the list
		ListView listView = getListView();
		registerForContextMenu(listView);
 		backgroundImage = (ImageView)findViewById(R.id.background_image);
 		if (backgroundImage != null) {
	 		ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio41677_background_image);
 		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
	 		// A half-transparent dark gray over the background image.
	 		frostingView.setBackgroundColor(0x7f333333);
		}

		// Initialize playlist using any data saved in onSaveInstanceState
		boolean isShowingTrackInfo = false;
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as showing if its dialog was up or a fetch was pending; this
			// forces a fresh load below.
			isShowingTrackInfo = showingTrackInfo || pendingTrackInfoItem != null;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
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
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Load an expandable playlist in the background, otherwise build it from the resources.
		needsPlaylistSync = false;
		// While the manager is already loading, no new load starts. Expandability is only computed
		// here on a first launch, because a recreated activity restored it from the bundle.
		if (Radio41677_PlaylistManager.isLoading(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41677_track_types, R.array.Radio41677_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio41677_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41677_track_types, R.array.Radio41677_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// If track info is showing or being fetched, load the playlist regardless of its age.
				long maxAgeMillis = DateUtils.DAY_IN_MILLIS;
				if (isShowingTrackInfo) {
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				// Non-expandable tracks are built synchronously from the resource arrays and shown
				// at once.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder
						.setBaseFolder("Radio41677/radio_playlist_300122_315366_41677")
						.setTrackResources(this, 
								R.array.Radio41677_track_files,
								R.array.Radio41677_track_titles,
								R.array.Radio41677_track_descriptions,
								R.array.Radio41677_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
.setOwnerClass(getClass().getName())
						.build();
				updateList(listView);
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
   		AdManager.onCreate(this);
		AppStarter.start(this);
   		// The display rotation is captured at creation time.
   		Display display = ((WindowManager)getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
   		if (display != null) {
   			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;		
		// Items get info.position, the raw row, as their id; onContextItemSelected adds listOffset
		// again.
		int position = info.position + listOffset;
		// Set the context menu items
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs isNonPhoneDevice() to be true, the same test
			// startSetRingtone applies.
			if (ringtoneEnabled && isNonPhoneDevice()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialog.createDialog(this);
			break;
		// The inflated view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState;
		// the OK and cancel listeners get this activity.
		case 2:
			LayoutInflater inflater = LayoutInflater.from(Radio41677.this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Radio41677.this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClickFlagListener(this))
					.setOnCancelListener(new CancelFlagListener(this))
					.create();
			break;
		case DIALOG_GET_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio41677TrackInfoCancelListener(this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		// With shareMenuVisible false, the share item is removed from the menu.
		if (shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
			    shareActionProvider.setShareHistoryFileName("share_history.xml");
			    shareActionProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ThemeHelper.inflateCommonMenu(menuInflater, menu);
		// The refresh item is kept only for expandable playlists, and a spinner requested before
		// the menu existed is shown now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
   		AdManager.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// Any running track info fetch is cancelled and the pending item dropped when the activity
		// is destroyed.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			// The background drawables are cleared when the activity is destroyed.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;
		// Negative indices are ignored; the click still reaches super.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
			AnalyticsHelper.sendEvent("Radio", "Play", "Radio41677");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			handled = true;
			if (audioService != null) {
            	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            	startService(intent);
			}
			break;
		case R.id.refresh:
			handled = true; 
			// The scroll position is saved first, so updateList restores it after
			// PLAYLIST_EXPANDED.
			savePlaybackState();
			expandPlaylist();
			AnalyticsHelper.sendEvent("Radio", "Refresh", "Radio41677");
			AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);
			break;
		case R.id.share:
			handled = true;
			startActivity(buildShareIntent());
			break;
		// The shuffle items leave handled false, so they still reach ThemeHelper and super.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items are handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			// This item always shows the no_current_track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (!handled) {
			handled = ThemeHelper.handleMenuItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
   		AdManager.onPause(this);
		super.onPause();
		// Runs on every pause so that updateList can restore the scroll position later.
		savePlaybackState();
		isRetainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each section is shown only when its value is non-empty; its heading, line and text are
		// hidden together otherwise.
		if (id == 2) {
			/*
			 * Display track info in the dialog.
			 */
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				// Year
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				// Shoutcast
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}				
				// Description
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so it runs after the dialog has laid out the description.
							scrollView.post(new Radio41677ScrollToPositionTask(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GET_TRACK_INFO) {
			// Get track info in the background: Shoutcast metadata for live streams,
			// otherwise the track's metadata from its asset file or URL.
			// The available information is passed to the track info dialog.
			AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				// Live streams are queried remotely by URI, and the callback gets the station
				// item.
				if (audioItem.getType().isLiveStream()) {
					pendingTrackInfoItem = audioItem;
					StationShoutcastInfoCallback callback = new StationShoutcastInfoCallback(this, audioItem);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					trackInfoTask = task;
					task.execute(audioItem.getUri());
				} else {
					pendingTrackInfoItem = audioItem;
					// Load the track meta data in the background
					Radio41677TrackInfoCallback callback = new Radio41677TrackInfoCallback(this, audioItem);

					// Asset paths are prefixed with the playlist folder, for example folder "f"
					// and URI "a.mp3" open "f/a.mp3".
					if (audioItem.isAsset()) {
						ExtractMetadataTask task = new ExtractMetadataTask(callback);
						trackInfoTask = task;
						try {
							String assetFile = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								assetFile = folder + "/" + assetFile;
							}
							AssetFileDescriptor rawFile = getAssets().openFd(assetFile);
							task.execute(rawFile);
						} catch (IOException ex) {
							ex.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio41677TrackInfoErrorTask(this, audioItem));
							}
						}
						
					} else {
						InfoLoadTask task = new InfoLoadTask(callback);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// A missing item shows an unavailable toast through the handler instead of
				// starting a fetch.
				if (handler != null) {
					handler.post(new TrackInfoUnavailableToast(this));
				}
				AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT) {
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
		// Only expandable playlists are refreshed. EXPANDED re-expands, SAVED reloads with a
		// one-day age limit, and any other status does nothing.
		if (playlistExpandable) {
	   		AdManager.onRestart();
			// Expand or reload the playlist depending on its saved status
			PlaylistStatus playlistStatus = Radio41677_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				// Reload playlist with cache age of 1 day
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied and cleared in onResume.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied at most once per restore.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
   		AdManager.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Cleared again in onPause.
		isRetainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is captured here and restored through onRestoreInstanceState and
		// onResume.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		// Save pending track information request
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		// Save the track info dialog state
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while the track info dialog is showing;
		// otherwise the last stored trackInfoScrollY is not written.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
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
    	// Bind to the player service.
 		if (!isServiceBound && !isBinding) {
    		isBinding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app300122.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    	}
		// Receive messages when the player service state changes.
		if (audioServiceReceiver == null) {
 			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
 			intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
 			intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
 			intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
 			intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
 			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
 			audioServiceReceiver = new Radio41677$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
    		}
		}
		// Receive messages from the ringtone service
		if (ringtoneReceiver == null) {
 			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
 			intentFilter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
 			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
 			ringtoneReceiver = new Radio41677$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		// Receive messages from the playlist manager service
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app300122.Radio41677.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app300122.Radio41677.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app300122.Radio41677.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev315366.app300122.Radio41677.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev315366.app300122.Radio41677.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio41677$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
    	// Update the now playing view
		updateNowPlaying();
		// Track the screen view
		AnalyticsHelper.onActivityStart(this, "Radio");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Save the playlist unless the playlist manager is already saving it.
		if (playlistExpandable && !Radio41677_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(positionUpdater);
		}
		// Unbinds when either flag is set, including a bind that has not connected yet.
		if (isServiceBound || isBinding) {
			unbindService(audioConnection);
			isServiceBound = false;
			isBinding = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The view references are dropped so the next updateNowPlaying looks them up again and
		// reloads the title from the service.
		trackTitleView = null;
		seekBar = null;
		// A spinner still showing is hidden, and refreshInProgress is cleared.
		hideRefreshProgress();
   		AdManager.onStop(this);
		AnalyticsHelper.onActivityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
