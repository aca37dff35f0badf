/*
 * Shows a radio playlist in a list with play, pause, stop, previous and next controls, a seek bar
 * and a time display, and drives an AudioService by starting it with action intents. The playlist
 * comes from the playlist manager service, which loads a saved JSON file or expands the resource
 * arrays and reports back through PlaylistManagerReceiver. When no expandable storage exists, the
 * playlist is built at once from the resources instead. onStart binds the service and registers
 * the three receivers and onStop undoes both, so broadcast-driven updates arrive only between the
 * two. Playlist and repeat modes are pushed to both the activity's and the service's playlists and
 * stored in shared preferences. Track info runs through dialogs 3 and 2, with background tasks
 * fetching the fields that dialog 2 shows.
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

public class Radio41679
extends SherlockListActivity
implements View.OnClickListener
{
	private static boolean sDebugMode = true;
	/**
	 * Shared across instances; onCreate asks it whether the home button should act as up for the
	 * "list" screen.
	 */
	private static HomeUpChecker sCache = new HomeUpChecker();
	/**
	 * Scroll offset of the track info dialog, written by onSaveInstanceState only while that
	 * dialog is shown and read back in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * These strings feed the sections of dialog 2 in onPrepareDialog; a null or empty one hides
	 * its heading, line and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched. It is set from context group 6 and consumed by dialog
	 * 3, and it is saved so that a recreated activity requests a playlist load with max age 0.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Running metadata task; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Content view of dialog 2, created in onCreateDialog and read by onPrepareDialog and
	 * onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * Playlist shown in the list; null until it is built in onCreate or delivered through
	 * PlaylistManagerReceiver.
	 */
	Playlist playlist;
	/**
	 * True when expandable storage exists. It leads to the refresh item, the reload in onRestart
	 * and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Null whenever no service is held; onDestroy clears it, and nearly every use checks it first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheServiceConnected;
	/**
	 * Set when the spinner is wanted before the refresh menu item exists; onCreateOptionsMenu then
	 * applies it.
	 */
	private boolean refreshInProgress;
	/**
	 * Keeps the refresh item in the options menu; when false, the item is removed.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * -1 means unset, and onCreate then replaces it with the default theme. The theme colours the
	 * action bar and supplies the share fallback title.
	 */
	int ringtoneTargetTheme = -1;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, applied once and then
	 * cleared.
	 */
	private Parcelable listState;
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	private Toast toast = null;
	/**
	 * Together with bindRequested, this prevents a second bind; onStop unbinds when either flag is
	 * set and clears both.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * The ringtone, notification and alarm flags gate both the context menu entries and their
	 * handlers; share starts enabled.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Keeps the share action provider in the options menu; when false, the share item is removed.
	 */
	private boolean shareVisible = false;
	/**
	 * When true, the next updateListView that has a playlist and a service may start track 0, and
	 * then clears the flag.
	 */
	boolean needsListRefresh;
	boolean blinkVisible;
	private boolean retainingConfiguration;
	boolean dismissed = false;
	/**
	 * Added to list positions to turn them into playlist indexes.
	 */
	private int playlistOffset;
	private int rotation = -1;
	/**
	 * True while dialog 2 is up. It is saved, and at creation it forces a max age of 0 for the
	 * playlist load.
	 */
	boolean showingTrackInfo;
	/**
	 * Last text passed to setTrackTitle. The receivers compare it with the no-track text, and it
	 * is saved across recreation.
	 */
	String statusText;
	/**
	 * Posts the error runnables from onPrepareDialog onto the thread that created the activity.
	 */
	private final Handler handler = new Handler();
	private Radio41679$SetRingtoneReceiver setRingtoneReceiver;
	private Radio41679$AudioServiceReceiver audioServiceReceiver;
	private Radio41679$PlaylistManagerReceiver playlistManagerReceiver;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * The time and seek bar views are looked up lazily; onStop clears seekBar so that the next use
	 * finds it again.
	 */
	TextView timeCurrentView;
	SeekBar seekBar;
	AudioCache playlistTaskHolder;
	private Radio41679CacheSyncTask loadTask;
	private ServiceConnection audioServiceConnection = new Radio41679AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Radio41679CacheServiceConnection(this);
	/**
	 * Drives the blinking of the time display while playback is paused.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new Radio41679BlinkRunnable(this));
	/**
	 * Reposted every 1000 ms by updateNowPlaying while the service plays; onStop removes it.
	 */
	Runnable progressRunnable = new Radio41679ProgressRunnable(this);
	private TextView trackTitleView;
	private ImageView backgroundImage;

	/**
	 * Builds the "listening to" text for one item. With title "Song", album "A" and track artist
	 * "B" the argument is "Song (A, B)". A shareable URI is appended after a space. With no title,
	 * the URI alone is used and no details are added. A null item, or one with neither,
	 * gives an empty string.
	 */
	private String describeItem(AudioItem audioItem)
	{
		String retval = "";
		if (audioItem != null)
		{
			retval = audioItem.getTitle();
			if ((retval != null)
			&&  (retval.length() > 0))
			{
				String albumName = audioItem.getAlbum();
				String albumArtist = audioItem.getAlbumArtist();
				String trackArtist = audioItem.getTrackArtist();
				boolean hasAlbum = (albumName != null) && (albumName.length() > 0);
				boolean hasAlbumArtist = (albumArtist != null) && (albumArtist.length() > 0);
				boolean hasTrackArtist = (trackArtist != null) && (trackArtist.length() > 0);
				// With album artist "C" as well, the result is "Song (A, C, B)"; with only a track
				// artist it is "Song (B)".
				if (hasAlbum
				||  hasAlbumArtist
				||  hasTrackArtist)
				{
					// Add some other track info to our retval
					retval = retval + " (";
					if (hasAlbum)
					{
						retval = retval + albumName;
						if (hasAlbumArtist)
							retval = retval + ", " + albumArtist;
						if (hasTrackArtist)
							retval = retval + ", " + trackArtist;
					}
					else if (hasAlbumArtist)
					{
						retval = retval + albumArtist;
						if (hasTrackArtist)
							retval = retval + ", " + trackArtist;
					}
					else
						retval = retval + trackArtist;
					retval = retval + ")";
				}
				// A shareable URI is appended only on this titled branch.
				if (audioItem.hasShareableUri())
				{
					if (retval.length() > 0)
						retval = retval + " ";
					retval = retval + audioItem.getUri();
				}
			}
			else
			{
				// Without a title, the URI alone is used, or an empty string when the URI is null
				// or empty.
				retval = audioItem.getUri();
				if ((retval != null)
				&&  (retval.length() > 0))
					retval = audioItem.getUri();
				else
					retval = "";
			}
		}
		return retval.length() > 0 ? getString(R.string.listening_to, retval) : "";
	}
	
	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the position names an
	 * item, the item is not a live stream and, for a ringtone, the device has a phone. The first
	 * failed check shows a toast; passing all of them starts SetRingtoneService. The storage and
	 * live-stream toasts call ringtoneTypeName, which throws for any type other than the three it
	 * maps.
	 */
	private void setAsRingtone(
		final int	position,
		final int	ringtoneType)
	{
		boolean external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (external)
		{
			if (this.playlist != null)
			{
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position))
					audioItem = this.playlist.getItem(position);
				if (audioItem != null)
				{
					if (audioItem.getType().isLiveStream())
					{
						// Can't handle streams
						String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else if (!isPhoneDevice()
					     &&  (ringtoneType == RingtoneManager.TYPE_RINGTONE))
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						// The service receives the item, the playlist folder and the ringtone
						// type, and its results arrive as broadcasts to SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						
						this.startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing freshnessGoal as the
	 * maximum age in milliseconds. Callers pass one day (86,400,000) or 0. PlaylistManagerReceiver
	 * handles the answer as loaded or not loaded.
	 */
	private void requestPlaylistLoad(long freshnessGoal)
	{
		Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41679.PlaylistManager.action.LOAD",
								   null,
								   this,
								   Radio41679_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME",
				        "Radio41679_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS",
				        freshnessGoal);
		this.startService(intent);
	}
	
	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
	 * the position stored by saveListPosition. When needsListRefresh is set, track 0 starts if the
	 * service is idle, or stopped on another playlist. The flag is cleared whether or not a track
	 * starts.
	 */
	void updateListView(ListView view)
	{
        if (view != null)
        {
            if (this.getListAdapter() == null)
            {
                PlaylistAdapter adapter = new PlaylistAdapter(this,
                											  this.playlist,
                                                              R.layout.audio_list_row_radio41679);
                this.setListAdapter(adapter);
            }
            else
            {
            	PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
            	if (adapter != null)
            	{
                    adapter.setPlaylist(this.playlist);
            	}
            }
			// Both values default to 0, so a first run shows the top of the list.
			SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (this.needsListRefresh
			&&  (playlist != null)
			&&  (audioService != null))
			{
				boolean isSamePlaylist =
					playlist.isSamePlaylist(audioService.getPlaylist());
				// A service that is playing or paused, on any playlist, is left alone.
				if (audioService.isIdle()
				||  (audioService.isStopped() && !isSamePlaylist))
				{
					playTrack(0);
				}
				this.needsListRefresh = false;
			}
        }
	}

	/**
	 * True only when the cache service is present, the URI is non-empty and the service's local
	 * path for that URI exists as a file.
	 */
	boolean isCached(String uri)
	{
		return (this.audioCacheService != null)
			&& (uri != null)
			&& (uri.length() > 0)
			&& new File(this.audioCacheService.getLocalPath(uri)).exists();
	}

	// Carries the service's current track and state over to a newly loaded playlist.
	void syncWithServicePlaylist(Playlist newPlaylist)
	{
		if ((this.audioService != null)
		&&  (newPlaylist != null))
		{
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.synchronizeState();
				// When the service's playlist is not the activity's own, the new playlist must be
				// the same playlist by isSamePlaylist; otherwise the method returns without
				// changing anything, not even the service.
				if (!servicePlaylist.sameAs(this.playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					int currentTrackIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only while it points at the item the service
					// reports as current. Otherwise the item is searched for in the new playlist,
					// first by item and then by URI. For example, if the service is on index 3 but
					// that item now sits at 5, indexOf yields 5.
					if ((currentTrackIndex == -1)
					||  !AudioItem.isSameItem(servicePlaylist.getItem(currentTrackIndex),
											  this.audioService.getCurrentItem()))
					{
						// Try to find this track by the item itself, then by its URL
						AudioItem currentTrackFromService = this.audioService.getCurrentItem();
						if (currentTrackFromService != null)
						{
							currentTrackIndex = newPlaylist.indexOf(currentTrackFromService);
							if (currentTrackIndex == -1)
								currentTrackIndex = newPlaylist.indexOfUri(currentTrackFromService.getUri());
						}
						else
						{
							currentTrackIndex = -1;
						}
					}
					// An index of -1, or one out of range, leaves the new playlist's current index
					// as it was built.
					if (newPlaylist.isValidIndex(currentTrackIndex))
						newPlaylist.setCurrentIndex(currentTrackIndex);
				}
				// The playback state is copied whenever the service has a playlist, whether or not
				// the index matched.
				newPlaylist.setPlaybackState(this.audioService.getState());
			}
			// The service receives the new playlist even when it held none before.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.absolveUserInteraction();
		}
	}
	
	/**
	 * Applies the mode to both the activity's and the service's playlists and stores its name
	 * under PLAYLIST_MODE, which getPlaylistMode reads first. The toast shows only for a non-empty
	 * message, and the options menu passes null.
	 */
	private void setPlaylistMode(
			PlaylistMode	playlistMode,
			String			toastMessage)
	{
		if (this.playlist != null)
			this.playlist.setPlaylistMode(playlistMode);
		Playlist servicePlaylist = null;
		if (this.audioService != null)
			servicePlaylist = this.audioService.getPlaylist();
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("PLAYLIST_MODE", playlistMode.name());
				edit.commit();
			}
		}

		if ((toastMessage != null)
		&&  (toastMessage.length() > 0))
			this.showToast(toastMessage);
	}
	
	/**
	 * Tells the service directly, sets the activity's playlist, then stores REPEAT_MODE. Nothing
	 * in this class reads that key back, and loaded or built playlists start with repeat OFF.
	 */
	private void setRepeatMode(
			RepeatMode	repeatMode,
			String		toastMessage)
	{
		if (this.audioService != null)
		{
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null)
			this.playlist.setRepeatMode(repeatMode);

		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}

		if ((toastMessage != null)
		&&  (toastMessage.length() > 0))
			this.showToast(toastMessage);
	}

	/**
	 * Reuses one Toast, so quick repeated taps replace its text instead of queueing several
	 * toasts; null or empty messages are ignored.
	 */
	private void showToast(String message)
	{
		if ((message != null)
		&&  (message.length() > 0))
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Exactly one of the two buttons is visible: pause only when isPlaying is true and the service
	 * plays this playlist, play otherwise. A button that is not yet found is looked up again on
	 * each call.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean show = isPlaying &&
					   this.isPlayingThisPlaylist();
		if (this.playButton == null)
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		if (this.playButton != null)
		{
			if (show)
				this.playButton.setVisibility(View.GONE);
			else
				this.playButton.setVisibility(View.VISIBLE);
		}
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (this.pauseButton != null)
		{
			if (show)
				this.pauseButton.setVisibility(View.VISIBLE);
			else
				this.pauseButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the current index, gives the service this playlist and starts it with the play action
	 * and TRACK_INDEX. The list adapter must already be set, since its getItem is called directly,
	 * and position must be valid for it.
	 */
	void playTrack(int position)
	{
    	if (this.playlist != null)
    		this.playlist.setCurrentIndex(position);
        AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
        if ((item != null)
        &&  (this.audioService != null))
        {
    		this.audioService.setPlaylist(this.playlist);
    		this.audioService.absolveUserInteraction();
    		this.audioService.doubtUserInteraction(false);
    		
    		Intent intent = new Intent(audioService.getPlayAction(),
    								   null,
    								   this,
    								   audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", position);
    		this.startService(intent);
    		
    		// Bind in order to be notified when playback state changes (changing the play/pause buttons)
    		this.trackTitleView = null;
    		// Binds only once; when already connected, the display is refreshed at once instead.
    		if (!this.serviceConnected)
    		{
    			this.bindRequested = true;
    			bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
    		}
    		else
    		{
        		this.updateNowPlaying();
    		}
        }
	}

	void setTimeText(String timeText)
	{
		if (this.timeCurrentView == null)
			this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
		if (this.timeCurrentView != null)
			this.timeCurrentView.setText(timeText);
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType)
	{
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	}

	/**
	 * statusText is updated even when the title view can't be found, so the receivers' comparisons
	 * and the saved state stay current.
	 */
	void setTrackTitle(String text)
	{
		this.statusText = text;
		if (this.trackTitleView == null)
			this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
		if (this.trackTitleView != null)
			this.trackTitleView.setText(text);
	}

	/**
	 * Does nothing until the time view has been looked up; when it does run, it also makes the
	 * time text visible again.
	 */
	void stopTimeBlinking()
	{
		if ((this.progressTicker != null)
		&&  (this.timeCurrentView != null))
		{
			this.progressTicker.stopBlinking();
			this.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds an empty playlist with the base folder, the saved playlist mode and repeat off, and
	 * publishes it as the manager's current playlist. It then starts an EXPAND request carrying
	 * the four resource array ids, the JSON file name and save-after-expanding.
	 * PlaylistManagerReceiver receives the result, and the refresh spinner shows until then.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41679.PlaylistManager.action.EXPAND",
								   null,
								   this.getApplicationContext(),
								   Radio41679_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setBaseFolder("Radio41679/radio_playlist_300122_315366_41679")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName())
				.build();
		if (newPlaylist != null)
		{
			Radio41679_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID",
							R.array.Radio41679_track_files);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Radio41679_track_titles);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Radio41679_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Radio41679_track_types);
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME",
							"Radio41679_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			this.startService(intent);
			this.showRefreshProgress();
		}
		else
		{
			// If no playlist could be built, the list is refreshed with whatever playlist the
			// activity still holds.
			Toast.makeText(this,
						   R.string.unable_to_expand_playlist,
						   Toast.LENGTH_LONG).show();
			this.updateListView(this.getListView());
		}
	}

	/**
	 * Priority order: the saved PLAYLIST_MODE name, then the activity's playlist, then the
	 * service, then SEQUENTIAL. A saved value must be an exact enum name, because valueOf throws
	 * otherwise.
	 */
	final PlaylistMode getPlaylistMode()
	{
		String savedMode = this.getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode retval = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (retval == null)
		{
			if (this.playlist != null)
				retval = this.playlist.getPlaylistMode();
			else if (this.audioService != null)
				retval = audioService.getPlaylistMode();
			else
				retval = PlaylistMode.SEQUENTIAL;
		}
		return retval;
	}

	/**
	 * Stores the first visible row and its top pixel offset for updateListView; for example, row 7
	 * scrolled 20 px above the list top saves 7 and -20. The playlist's player state and current
	 * index are stored as well.
	 */
	private void saveListPosition()
	{
		int listIndex = this.getListView().getFirstVisiblePosition();
		View listTopView = this.getListView().getChildAt(0);
		int listTop = listTopView == null ? 0 : listTopView.getTop();
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (this.playlist != null)
				{
					// Save the state of the playlist as well.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when a service and a playlist exist and the activity's playlist is the service's
	 * by isSamePlaylist; most controls branch on this.
	 */
	final boolean isPlayingThisPlaylist()
	{
		return (this.audioService != null) && (this.playlist != null) &&
		 		 this.playlist.isSamePlaylist(audioService.getPlaylist());
	}

	// True unless the device is known to have no phone radio
	private boolean isPhoneDevice()
	{
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null)
			|| (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * With an active service, the text is the listening-to form of the now-playing text, skipped
	 * when that is the no-track text, plus any shareable URI of the current item. Otherwise
	 * describeItem describes the playlist's current item. An empty result falls back to the theme
	 * title in the listening-to form.
	 */
	private Intent buildShareIntent()
	{
		String shareText = "";
		if ((this.audioService != null) &&
			this.audioService.isActive())
		{
			String nowPlaying = this.audioService.getNowPlayingText();
			if ((nowPlaying != null)
			&&  (nowPlaying.length() > 0)
			&&  (!nowPlaying.equals(getString(R.string.no_track))))
				shareText = getString(R.string.listening_to, nowPlaying);
			AudioItem streamItem = this.audioService.getCurrentItem();
			if ((streamItem != null)
			&&  streamItem.hasShareableUri())
			{
				if (shareText.length() > 0)
					shareText = shareText + " ";
				shareText = shareText + streamItem.getUri();
			}
		}
		else if ((playlist != null) &&
				 (playlist.getCurrentIndex() != -1))
		{
			AudioItem audioItem = playlist.getCurrentItem();
			shareText = describeItem(audioItem);
		}

		if (shareText.length() == 0)
			shareText = getString(R.string.listening_to, ThemeHelper.getTitle(this, ringtoneTargetTheme));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);

		return intent;
	}

	/**
	 * Shows the spinner in the refresh item at once when the item exists; the pending flag is then
	 * cleared because nothing is left to apply later.
	 */
	private void showRefreshProgress()
	{
		if (this.refreshMenuItem != null)
		{
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshInProgress = false;
		}
		else
		{
			// Remember to show the progress once the menu item exists
			this.refreshInProgress = true;
		}
	}

	/**
	 * Zeroes the seek bar and writes 0:00, looking the seek bar up first if needed.
	 */
	void resetProgress()
	{
		if (this.seekBar == null)
			this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (this.seekBar != null)
			this.seekBar.setProgress(0);
		this.setTimeText("0:00");
	}

	/**
	 * Also clears the pending flag, so a later onCreateOptionsMenu doesn't restore the spinner.
	 */
	final void hideRefreshProgress()
	{
		if (this.refreshMenuItem != null)
			this.refreshMenuItem.setActionView(null);
		this.refreshInProgress = false;
	}

	/**
	 * Refreshes the display only while the service plays this playlist. An active service sets the
	 * seek bar maximum to its duration and the time to its position, with -1 shown as 0:00. The
	 * title is rewritten only when the cached title view is null.
	 */
	final void updateNowPlaying()
	{
		if ((this.audioService != null)
		&&  this.isPlayingThisPlaylist())
		{
			if (this.audioService.isActive())
			{
				if (this.trackTitleView == null)
				{
					this.setTrackTitle(this.audioService.getNowPlayingText());
				}
				if (this.seekBar == null)
					this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
				if (this.seekBar != null)
					this.seekBar.setMax(this.audioService.getDuration());
				int elapsedMs = this.audioService.getPosition();
				if (elapsedMs != -1)
					this.setTimeText(TimeFormatter.format(elapsedMs));
				else
					this.setTimeText("0:00");
				// Removing first keeps a single pending progress update. The update is reposted
				// after 1000 ms only while playing, so paused or stopped playback ends the
				// updates.
				if (timeCurrentView != null)
					this.timeCurrentView.removeCallbacks(progressRunnable);
				if (this.audioService.isPlaying() && timeCurrentView != null)
					this.timeCurrentView.postDelayed(progressRunnable, 1000L);
			}
			else
			{
				this.setTimeText("0:00");
			}
			this.updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}

	/**
	 * The manager reads the static current playlist, so that playlist is set before the save
	 * request starts.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41679.PlaylistManager.action.SAVE",
								   null,
								   this,
								   Radio41679_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME",
						"Radio41679_playlist.json");
		Radio41679_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}

	void startTimeBlinking()
	{
		if (this.progressTicker != null)
			this.progressTicker.startBlinking();
	}

	void cancelCacheSyncTask()
	{
		if (this.loadTask != null)
			this.loadTask.cancel(true);
	}

	/**
	 * The owner is set before execute so the task has its activity from the start;
	 * cancelCacheSyncTask and onStop cancel it.
	 */
	void startCacheSyncTask()
	{
		this.loadTask = new Radio41679CacheSyncTask();
		this.loadTask.owner = this;
		this.loadTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
    	// AdManager sees the press before the activity handles it.
    	AdManager.onBackPressed(this);
		
		super.onBackPressed();
	}

	/**
	 * Play hands the service this playlist and starts it at the current index, or at 0 without a
	 * playlist, with player type 3, the same value onStart binds with. Pause and stop only send
	 * the service's actions. Previous and next go to the service when it plays this playlist;
	 * otherwise they move the local index and redraw the rows.
	 */
	@Override
	public void onClick(View whichButton)
	{
		if (whichButton != null)
		{
			int buttonId = whichButton.getId();
	
			if (buttonId == R.id.play)
			{
				if (this.audioService != null)
				{
					this.audioService.setPlaylist(this.playlist);
					this.audioService.absolveUserInteraction();
					Intent intent = new Intent(audioService.getPlayAction(),
											   null,
											   this,
											   audioService.getClass());
					intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX",
									this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE",
									3);
					startService(intent);
					AnalyticsHelper.sendEvent("Radio", "Play", "Radio41679");
				}
			}
			else if (buttonId == R.id.pause)
			{
				if (this.audioService != null)
				{
					Intent intent = new Intent(this.audioService.getPauseAction(),
											   null,
											   this,
											   this.audioService.getClass());
					this.startService(intent);
				}
			}
			else if (buttonId == R.id.stop)
			{
				if (this.audioService != null)
				{
					Intent intent = new Intent(this.audioService.getStopAction(),
											   null,
											   this,
											   this.audioService.getClass());
					this.startService(intent);
				}
			}
			else if (buttonId == R.id.prev)
			{
				if (this.isPlayingThisPlaylist())
				{
					Intent intent = new Intent(this.audioService.getPrevAction(),
											   null,
											   this,
											   this.audioService.getClass());
					this.startService(intent);
				}
				else if (this.playlist != null)
				{
					this.playlist.previous();
					BaseAdapter adapter  = (BaseAdapter)this.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					String message = getString(R.string.error_no_playlist);
					Toast.makeText(this,
							       message,
							       Toast.LENGTH_LONG).show();
				}
			}
			else if (buttonId == R.id.next)
			{
				if (this.isPlayingThisPlaylist())
				{
					Intent intent = new Intent(this.audioService.getNextAction(),
											   null,
											   this,
											   this.audioService.getClass());
					this.startService(intent);
				}
				else if (this.playlist != null)
				{
					this.playlist.next(
							AdvanceMode.MANUAL);
					BaseAdapter adapter  = (BaseAdapter)this.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					String message = getString(R.string.error_no_playlist);
					Toast.makeText(this,
							       message,
							       Toast.LENGTH_LONG).show();
				}
			}
			else if (buttonId == R.id.indicator_shuffle_box)
			{
				PlaylistMode playlistMode = this.getPlaylistMode();
				// Toggles against the saved mode: SEQUENTIAL becomes SHUFFLE, and any other mode
				// becomes SEQUENTIAL.
				if (playlistMode == PlaylistMode.SEQUENTIAL)
				{
                	String message = "Shuffle is on.";
					this.setPlaylistMode(PlaylistMode.SHUFFLE, message);
				}
				else
				{
                	String message = "Shuffle is off.";
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, message);
				}
			}
			else if (buttonId == R.id.indicator_repeat_box)
			{
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist, the next
				// mode is ONE_TRACK.
				RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode)
				{
					case OFF:
						this.setRepeatMode(RepeatMode.ONE_TRACK,
										   getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						this.setRepeatMode(RepeatMode.ALL_TRACKS,
										   getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						this.setRepeatMode(RepeatMode.OFF,
										   getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * The item id holds the list position set by onCreateContextMenu, and adding the offset turns
	 * it into a playlist index; the group id chooses the action. An id of -1 or an unknown group
	 * goes to the base class. onCreateContextMenu adds groups 1, 2, 3, 4 and 6.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean retval = true;

		AudioItem audioItem;
		int position = item.getItemId();
		if (position != -1)
		{
			position += this.playlistOffset;
			switch (item.getGroupId())
			{
				case 1: // ringtone
					// Each of the three sound groups acts only while its flag is on, matching the
					// flags that decide which entries the menu shows.
					if (this.ringtoneEnabled)
						this.setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2: // notification sound
					if (this.notificationEnabled)
						this.setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3: // alarm sound
					if (this.alarmEnabled)
						this.setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					break;
				case 4: // share
					if (this.shareEnabled)
					{
						Intent intent = null;
						String shareText;

						if (this.playlist != null)
						{
							audioItem = this.playlist.getItem(position);
							if (audioItem != null)
							{
								shareText = describeItem(audioItem);
								// An item with neither a title nor a URI is shared with the theme
								// title instead.
								if (shareText.length() == 0)
									shareText = getString(R.string.listening_to, ThemeHelper.getTitle(this, this.ringtoneTargetTheme));
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null)
							startActivity(intent);
					}
					break;
				case 6: // track info
					if (this.playlist != null)
					{
						audioItem = this.playlist.getItem(position);
						if (audioItem != null)
						{
							audioItem.getType().isLiveStream();
							this.pendingTrackInfoItem = audioItem;
							// Dialog 3 starts the metadata fetch for this item in onPrepareDialog.
							showDialog(3);
						}
					}
					break;
				case 11: // cache and play
					if (this.playlist != null)
					{
						audioItem = this.playlist.getItem(position);
						if ( (audioItem != null) && 
							 audioItem.isDownloadable() && 
							 !audioItem.getType().isLiveStream() )
						{
							// With the cache service present, the download is requested directly;
							// otherwise the cache service is started with the URI and the autoplay
							// flag.
							if (this.audioCacheService != null)
								this.audioCacheService.download(audioItem.getUri(), false, true);
							else
							{
								Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD",
														   null,
														   this.getApplicationContext(),
														   AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI",
												audioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY",
												true);
								this.startService(intent);
							}
							AnalyticsHelper.sendEvent("Radio", "Play", "Radio41679");
						}
					}
					break;
				case 12: // cache without playing
					if (this.playlist != null)
					{
						audioItem = this.playlist.getItem(position);
						if ( (audioItem != null)
						&&   audioItem.isDownloadable()
						&&   !audioItem.getType().isLiveStream() )
						{
							if (this.audioCacheService != null)
								this.audioCacheService.download(audioItem.getUri(), false, false);
							else
							{
								Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD",
														   null,
														   this.getApplicationContext(),
														   AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI",
												audioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY",
												false);
								this.startService(intent);
							}
						}
					}
					break;
				case 13: // stop caching
					if ((this.playlist != null)
					&&  (audioCacheService != null))
					{
						audioItem = this.playlist.getItem(position);
						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem.getUri());
					}
					break;
				case 14: // play
					playTrack(position);
					AnalyticsHelper.sendEvent("Radio", "Play", "Radio41679");
					break;
				case 15: // play later
					playTrack(position);
					AnalyticsHelper.sendEvent("Radio", "Play", "Radio41679");
					break;
				case 16: // pause
					if (this.audioService != null)
					{
						// Pause and stop act only when this playlist is the service's and the
						// chosen row is its current track.
						if ((this.playlist != null)
						&&  this.playlist.isSamePlaylist(audioService.getPlaylist())
						&&  this.playlist.isCurrentIndex(position))
						{
							this.audioService.absolveUserInteraction();
							this.audioService.doubtUserInteraction(false);
							Intent intent = new Intent(this.audioService.getPauseAction(),
													   null,
													   this,
													   this.audioService.getClass());
							this.startService(intent);
						}
					}
					break;
				case 17: // stop
					if (this.audioService != null)
					{
						if ((this.playlist != null)
						&&  this.playlist.isSamePlaylist(audioService.getPlaylist())
						&&  this.playlist.isCurrentIndex(position))
						{
							this.audioService.absolveUserInteraction();
							this.audioService.doubtUserInteraction(false);
							Intent intent = new Intent(this.audioService.getStopAction(),
													   null,
													   this,
													   this.audioService.getClass());
							this.startService(intent);
						}
					}
					break;
				case 18: // cache
					if ((this.audioService != null)
					&&  (this.playlist != null))
					{
						boolean listChanged;
						// For the service's current track, the player is released and the rows are
						// redrawn even without a cache service. For other rows, the entry is
						// queued only when the cache service exists.
						if (this.playlist.isSamePlaylist(audioService.getPlaylist())
						&&  this.playlist.isCurrentIndex(position))
						{
							this.audioService.absolveUserInteraction();
							this.audioService.doubtUserInteraction(false);
							this.audioService.releasePlayer();
							if (this.audioCacheService != null)
								this.audioCacheService.putItem(this.playlist.getEntry(position), 0, CacheState.QUEUED);
							listChanged = true;
						}
						else if (this.audioCacheService != null)
						{
							this.audioCacheService.putItem(this.playlist.getEntry(position), 0, CacheState.QUEUED);
							listChanged = true;
						}
						else
						{
							listChanged = false;
						}
						if (listChanged)
						{
							BaseAdapter adapter  = (BaseAdapter)this.getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				case 19: // delete
					if (this.playlist != null)
					{
						audioItem = this.playlist.getItem(position);
						if (audioItem != null)
						{
							// The cached file is deleted directly through the cache service, or by
							// starting that service with the DELETE action and the URI.
							if (this.audioCacheService != null)
								this.audioCacheService.deleteCachedFile(audioItem.getUri());
							else
							{
								Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE",
														   null,
														   this.getApplicationContext(),
														   AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI",
												audioItem.getUri());
								this.startService(intent);
							}
						}
					}
					break;
				default:
					retval = super.onContextItemSelected(item);
					break;
			}
		}
		else
		{
			// This item is not ours, let the base class handle it
			retval = super.onContextItemSelected(item);
		}
		return retval;
	}
	
	/**
	 * Sets up the controls, theme and background and restores saved state. It then obtains the
	 * playlist from the manager when expandable storage exists, or builds it at once from the
	 * resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		ViewStub musicControls = (ViewStub)this.findViewById(R.id.music_controls);
		if (musicControls != null)
		{
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(-1);
			View inflatedLayout = musicControls.inflate();
			if (inflatedLayout == null)
			{
				musicControls.setVisibility(View.GONE);
			}
			else
			{
				TextView title = (TextView)inflatedLayout.findViewById(R.id.track_title);
				if (title != null)
				{
					try
					{
						title.setTextColor(
								Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException ex)
					{
						// Couldn't parse the color
					}
				}
			}
		}

		if (this.playButton == null)
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		if (this.playButton != null)
			this.playButton.setOnClickListener(this);

		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener(this);

		if (this.stopButton == null)
			this.stopButton = (ImageButton)this.findViewById(R.id.stop);
		if (this.stopButton != null)
			this.stopButton.setOnClickListener(this);

		AnalyticsHelper.initialize(this);

		// Set the initial theme
		if (this.ringtoneTargetTheme == -1)
			this.ringtoneTargetTheme = ThemeHelper.getDefaultTheme(this);

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null)
		{
			ThemeHelper.setupHomeButton(actionBar, false, sCache.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, ringtoneTargetTheme);
		}
		ListView listView = this.getListView();
		registerForContextMenu(listView);
		
		// Show the background image
		this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if (this.backgroundImage != null)
		{
			ImageLoader.loadImage(
					this.backgroundImage,
					this.getResources(),
					R.drawable.radio41679_background_image);
		}
		// Make it partially transparent
		View background = findViewById(R.id.background_frosting);
		if (background != null)
			background.setBackgroundColor(0x7f333333);
	
		boolean downloadTrackInfoAgain = false;
		// The keys mirror those written by onSaveInstanceState.
		if (savedInstanceState != null)
		{
	    	// Check whether we're recreating a previously destroyed instance
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null)
				downloadTrackInfoAgain = true;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
						  									  0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null)
				this.setTrackTitle(this.statusText);
			this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		this.needsListRefresh = false;
		// While the manager is already loading or expanding, no new request is made; its result
		// reaches PlaylistManagerReceiver.
		if (!Radio41679_PlaylistManager.isLoadingOrExpanding(this))
		{
			this.playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41679_track_types, R.array.Radio41679_track_files);
			if (this.playlistExpandable)
			{
				this.needRefreshAction = true;
				long freshnessGoal = 1000L * 60L * 60L * 24L; // 1 day in milliseconds
				// A pending or shown track info dialog asks for a max age of 0 instead of one day
				// (86,400,000 ms).
				if (this.showingTrackInfo || downloadTrackInfoAgain)
					freshnessGoal = 0L;
				this.requestPlaylistLoad(freshnessGoal);
			}
			else
			{
				// No expandable playlist storage exists. Use static playlist.
				this.playlist = new PlaylistBuilder(this)
						.setBaseFolder("Radio41679/radio_playlist_300122_315366_41679")
 				 		.setTrackResources(this, R.array.Radio41679_track_files,
 							  R.array.Radio41679_track_titles,
 							  R.array.Radio41679_track_descriptions,
 							  R.array.Radio41679_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(this.getClass().getName())
						.build();
				
				// The static list is shown right away because no broadcast will deliver it.
				this.updateListView(listView);
			}
		}
		else
		{
			// Only a fresh start computes the flags here; a recreated activity has already
			// restored them.
			if (savedInstanceState == null)
				this.needRefreshAction = this.playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41679_track_types, R.array.Radio41679_track_files);
			// The spinner is shown for an expansion, not for a load.
			if (Radio41679_PlaylistManager.isExpanding(this))
				this.showRefreshProgress();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.onCreate(this);

		AppStarter.start(this);

		// Records the current display rotation.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			this.rotation = display.getRotation();
	}

	/**
	 * Entries use the raw list position as their item id, and onContextItemSelected adds
	 * playlistOffset to it. Nothing is added when the offset position isn't a valid index.
	 */
	@Override
	public void onCreateContextMenu(
			final ContextMenu menu,
			final View v,
			final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		int index = info.position + this.playlistOffset;

		if ((this.playlist != null)
		&&  this.playlist.isValidIndex(index))
		{
			AudioItem audioItem = this.playlist.getItem(index);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6,
						 info.position,
						 0,
				  		 R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry is also hidden on devices without a phone.
			if (this.ringtoneEnabled && this.isPhoneDevice())
				menu.add(1,
						 info.position,
						 0,
						 R.string.audio_context_menu_ringtone);

			if (this.notificationEnabled)
				menu.add(2,
					     info.position,
					     0,
					     R.string.audio_context_menu_notification_sound);

			if (this.alarmEnabled)
				menu.add(3,
					     info.position,
					     0,
					     R.string.audio_context_menu_alarm_sound);

			if (this.shareEnabled)
				menu.add(4,
					     info.position,
					     0,
					     R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog 0 is the about box. Dialog 2 shows track info, with its view kept in trackInfoView.
	 * Dialog 3 is a cancellable progress dialog whose fetch starts in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
    	Dialog retval = null;

		switch (id)
		{
			case 0:
				retval = AboutDialog.createDialog(this);
				break;
			case 2:
				this.trackInfoView = LayoutInflater.from(this).inflate(
						R.layout.audio_track_info, null);
			    retval =
				    new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
				    	.setView(this.trackInfoView)
				    	.setPositiveButton(android.R.string.ok,
				    					   new Radio41679DismissClickListener(this))
						.setOnCancelListener(
		    					new Radio41679StopDismissListener(this))
		    			.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				retval = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(
					new Radio41679CancelTaskListener(this));
				break;
			default:
				retval = super.onCreateDialog(id);
				break;
		}
		
		return retval;
	}

	/**
	 * The share intent is built when the menu is created, so its text reflects the playback state
	 * at that moment.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater menuInflater = this.getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (this.shareVisible)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				Intent intent = this.buildShareIntent();
				shareActionProvider.setShareIntent(intent);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		ThemeHelper.inflateCommonMenu(menuInflater, menu);
		
		// A spinner requested before the menu existed is applied now.
		if (this.needRefreshAction)
		{
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshInProgress)
			{
				this.showRefreshProgress();
			}
		}
		else
		{
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any metadata fetch and drops the service and background image references, so the
	 * image isn't kept after destruction.
	 */
	@Override
	protected void onDestroy()
	{
    	AdManager.onDestroy(this);
		
		super.onDestroy();
		AudioService service = this.audioService;
		if (this.trackInfoTask != null)
		{
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.pendingTrackInfoItem = null;
		this.audioService = null;

		if (this.backgroundImage != null)
		{
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	/**
	 * A tap plays the row's playlist index; an index that is negative after the offset plays
	 * nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		int fixedPosition = position + this.playlistOffset;
		if (fixedPosition >= 0)
		{
			this.playTrack(fixedPosition);
			AnalyticsHelper.sendEvent("Radio", "Play", "Radio41679");
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Items that leave retval false, including the shuffle ones, are also offered to ThemeHelper
	 * and then to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retval = false;
		
		switch (item.getItemId())
		{
	    	case R.id.refresh:
	    		// Save current list position
	    		this.saveListPosition();
	    		this.expandPlaylist();
				AnalyticsHelper.sendEvent("Radio", "Refresh", "Radio41679");
				AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);
				retval = true;
				break;
	    	case R.id.stop:
	    		// Stop the player
	    		if (this.audioService != null)
	    		{
	    			Intent intent = new Intent(this.audioService.getStopAction(),
	    									   null,
	    									   this,
	    									   this.audioService.getClass());
	    			this.startService(intent);
	    		}
	    		retval = true;
	    		break;
	    	case R.id.share:
				Intent intent = this.buildShareIntent();
				startActivity(intent);
				retval = true;
	    		break;
			case R.id.shuffle_mode_on:
				this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
	        	if (playlist != null)
	        	{
					this.setRepeatMode(RepeatMode.OFF, null);
					retval = true;
	        	}
				break;
			case R.id.repeat_mode_single:
	        	if (playlist != null)
	        	{
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					retval = true;
	        	}
				break;
			case R.id.repeat_mode_all:
	        	if (playlist != null)
	        	{
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					retval = true;
	        	}
				break;
			// This item always ends in the no-current-track toast.
			case R.id.goto_current_track:
	        	if (playlist != null)
	        	{
					AudioService service = this.audioService;
				}
				Toast.makeText(
						this,
						R.string.no_current_track,
						Toast.LENGTH_LONG).show();
		    	retval = true;
				break;
		}

		if (!retval)
		{
			retval = ThemeHelper.handleMenuItem(this, item) ||
					 super.onOptionsItemSelected(item);
		}
		
		return retval;
	}
	
	/**
	 * Stores the list position every time the activity leaves the foreground, and clears the flag
	 * set by onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause()
	{
    	AdManager.onPause(this);
		
		super.onPause();
		
		this.saveListPosition();
		retainingConfiguration = false;
	}

	/**
	 * Dialog 2 is filled from the stored track info fields, dialog 3 starts the task that fetches
	 * them, and dialog 0 refreshes its analytics notice.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
    	super.onPrepareDialog(id, dialog);
    	if (id == 2)
    	{
    		// Each section's heading, line and text are shown together only when its value is
    		// non-empty; otherwise all three are hidden.
    		if ((this.showingTrackInfo && (this.trackInfoView != null)))
    		{
    			// Show the most current information from the view to the dialog.
    			TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					if ((this.trackInfoTitle != null)
					&&  (this.trackInfoTitle.length() > 0))
						titleText.setText(this.trackInfoTitle);
					else
						titleText.setText(this.getString(R.string.track_has_no_title));
				}
				View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if (((this.trackInfoArtist != null)
				&&   (this.trackInfoArtist.length() > 0)))
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null)
					{
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if (((this.trackInfoAlbum != null)
				&&   (this.trackInfoAlbum.length() > 0)))
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null)
					{
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if (((this.trackInfoYear != null)
				&&   (this.trackInfoYear.length() > 0)))
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null)
					{
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (((this.trackInfoShoutcast != null)
				&&   (this.trackInfoShoutcast.length() > 0)))
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null)
					{
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if (((this.trackInfoDescription != null)
				&&   (this.trackInfoDescription.length() > 0)))
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (description != null)
					{
						description.setText(this.trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new Radio41679ScrollRunnable(this, scrollView));
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (description != null)
						description.setVisibility(View.GONE);
				}
    		}
    	}
    	else if (id == 3) 
    	{
    		AudioItem audioItem = this.pendingTrackInfoItem;
    		if (audioItem != null)
    		{
    			// Live streams query the remote info task with the URI. Other items read metadata
    			// from an asset file descriptor, or, for non-assets, load info from the URI. Each
    			// callback receives the item.
    			if (audioItem.getType().isLiveStream())
    			{
    				this.pendingTrackInfoItem = audioItem;
    				Radio41679TrackInfoCallback callback = new Radio41679TrackInfoCallback(
    						this,
    						audioItem);
    				RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
    				this.trackInfoTask = remoteTask;
    				remoteTask.execute(new String[] { audioItem.getUri() });
    			}
    			else
    			{
    				this.pendingTrackInfoItem = audioItem;
    				Radio41679MetadataCallback callback = new Radio41679MetadataCallback(
    						this,
    						audioItem);
    				if (audioItem.isAsset())
    				{
	    				ExtractMetadataTask extractTask = new ExtractMetadataTask(callback);
	    				this.trackInfoTask = extractTask;
	    				try
	    				{
							String assetFile = audioItem.getUri();
							String folderName = this.playlist != null ? this.playlist.getFolder() : null;
							// A non-empty playlist folder prefixes the asset path: folder "F" and
							// URI "a.mp3" open "F/a.mp3".
							if (folderName != null && !"".equals(folderName))
								assetFile = folderName + "/" + assetFile;
	    		            AssetFileDescriptor afd = this.getAssets().openFd(assetFile);
	    					extractTask.execute(new AssetFileDescriptor[] { afd });
	    				}
						catch (IOException e)
						{
							// If the asset can't be opened, the fetch is abandoned and the error
							// runnable is posted to the handler instead of running during dialog
							// preparation.
							e.printStackTrace();
							this.trackInfoTask = null;
							this.pendingTrackInfoItem = null;
							if ((this.handler != null))
								this.handler.post(new Radio41679ErrorInfoRunnable(this, audioItem));
						}
    				}
    				else
    				{
	    				InfoLoadTask loadInfoTask = new InfoLoadTask(callback);
	    				this.trackInfoTask = loadInfoTask;
	    				loadInfoTask.execute(new String[] { audioItem.getUri() });
    				}
    			}
    		}
    		else
    		{
    			// Without a pending item, the unable-to-get-info runnable is posted and an
    			// analytics error event is sent.
    			if ((this.handler != null))
    				this.handler.post(new Radio41679UnableInfoRunnable(this));
    			AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
    		}
    	}
    	else if (id == 0)
    	{
    		AboutDialog.updateAnalyticsNotice(dialog);
    	}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Acts only for expandable playlists: an EXPANDED status re-runs the expansion and a SAVED one
	 * reloads with a one-day max age; other statuses do nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (this.playlistExpandable)
		{
			AdManager.onRestart();
			PlaylistStatus status = Radio41679_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				this.expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				this.requestPlaylistLoad(1000 * 60 * 60 * 24); // 1 day
			}
		}
	}

	/**
	 * The list state waits for onResume, where the list view applies it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		this.listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		if (this.listState != null)
		{
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		
    	AdManager.onResume(this);
	}
	
	/**
	 * Marks a configuration change in progress; onPause clears the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfiguration = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate and onRestoreInstanceState read back. The track info item is
	 * saved only when present, and the dialog scroll offset only while the dialog is shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		this.listState = this.getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// Save status
		if (this.pendingTrackInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", 
											 this.pendingTrackInfoItem);
		savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo
		&&  (this.trackInfoView != null))
		{
			View scrollViewAsView = this.trackInfoView.findViewById(R.id.scrollview); 
	    	if (scrollViewAsView != null)
	    	{
    			this.trackInfoScrollY = scrollViewAsView.getScrollY();
        		savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
	    	}
		}
		savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		savedInstanceState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds the audio service once with its START action and player type 3. It then registers each
	 * of the three receivers only if it is not already registered, matching the unregistering in
	 * onStop, and finally refreshes the now-playing display.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
    	AdManager.onStart(this);
		
		ThemeHelper.updateActionBar(getSupportActionBar(), ringtoneTargetTheme);

		this.playbackMode = PodcastPreferences.getPlaybackMode(this);

		if (!this.serviceConnected
		&&  !this.bindRequested)
		{
			this.bindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev315366.app300122.audio.action.START",
							  				null,
							  				this,
							  				AudioService.class);
			startIntent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE",
								 3);
			bindService(startIntent,
					    this.audioServiceConnection,
					    Context.BIND_AUTO_CREATE);
		}
		
		if (this.audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.audioServiceReceiver = new Radio41679$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null)
				registerReceiver(this.audioServiceReceiver, intentFilter);
		}
		
		if (this.setRingtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.setRingtoneReceiver = new Radio41679$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null)
				registerReceiver(this.setRingtoneReceiver, intentFilter);
		}
		
		if (this.playlistManagerReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.mivorio.dev315366.app300122.Radio41679.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app300122.Radio41679.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app300122.Radio41679.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev315366.app300122.Radio41679.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev315366.app300122.Radio41679.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.playlistManagerReceiver = new Radio41679$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null)
				registerReceiver(this.playlistManagerReceiver, intentFilter);
		}

		this.updateNowPlaying();
		
		AnalyticsHelper.onActivityStart(this, "Radio");
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache sync task and the progress updates, unbinds, unregisters the
	 * receivers and drops the cached views so they are looked up again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (this.playlistExpandable
		&&  !Radio41679_PlaylistManager.isSavingOrExpanding(this))
		{
			this.savePlaylist();
		}

		if (this.loadTask != null)
		{
			this.loadTask.cancel(true);
			this.loadTask = null;
		}

		if (this.timeCurrentView != null)
			this.timeCurrentView.removeCallbacks(progressRunnable);

		if (this.serviceConnected
		||  this.bindRequested)
		{
			this.unbindService(this.audioServiceConnection);
			this.serviceConnected = false;
			this.bindRequested = false;
		}

		if (this.audioServiceReceiver != null)
		{
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
	
		if (this.setRingtoneReceiver != null)
		{
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
	
		if (this.playlistManagerReceiver != null)
		{
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		this.trackTitleView = null;
		this.seekBar = null;
		
		// Hiding also clears the pending flag, so the spinner isn't restored when the activity
		// returns.
		hideRefreshProgress();
		
		AdManager.onStop(this);
		
		AnalyticsHelper.onActivityStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = this.audioService;
	}

}
