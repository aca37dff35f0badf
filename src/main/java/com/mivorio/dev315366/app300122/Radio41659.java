/*
 * A list activity that shows a radio playlist, drives playback through a bound AudioService, and
 * offers per-track context actions such as ringtone, share, track info and cache download or
 * delete. onCreate builds the playlist straight from resource arrays, or, when it is expandable,
 * asks Radio41659_PlaylistManager to load or expand it; the result comes back through the
 * manager's static current playlist and a broadcast handled by the playlist receiver. onStart
 * binds the service and registers three receivers, and onStop saves the playlist, unbinds and
 * unregisters them, so broadcast-driven updates happen only between those calls. Playlist and
 * repeat modes are applied to both the activity's and the service's playlists and written to
 * shared preferences.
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

public class Radio41659 extends SherlockListActivity implements View.OnClickListener {


    // Constants

    private static final int DIALOG_ABOUT = 0;

    private static final int DIALOG_INFO = 2;

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog;
     * showing DIALOG_PROGRESS is what starts a track info fetch.
     */
    private static final int DIALOG_PROGRESS = 3;

    /**
     * Context menu group ids; onContextItemSelected picks the action from the group id, while the
     * item id carries the list row position.
     */
    private static final int GROUP_SET_RINGTONE = 1;

    private static final int GROUP_SET_NOTIFICATION = 2;

    private static final int GROUP_SET_ALARM = 3;

    private static final int GROUP_SHARE = 4;

    private static final int GROUP_TRACK_INFO = 6;

    private static final int GROUP_PLAY_WIFI_TRACK = 11;

    private static final int GROUP_PREFETCH_WIFI_TRACK = 12;

    private static final int GROUP_REMOVE_TRACK = 13;

    private static final int GROUP_PLAY_TRACK = 14;

    private static final int GROUP_PLAY_DOWNLOADED_TRACK = 15;

    private static final int GROUP_PAUSE_TRACK = 16;

    private static final int GROUP_STOP_TRACK = 17;

    private static final int GROUP_DOWNLOAD = 18;

    private static final int GROUP_DELETE = 19;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate, except LIST_STATE,
     * which onRestoreInstanceState reads.
     */
    private static final String STATUS_TEXT = "StatusText";

    /**
     * Delay in milliseconds before updateNowPlaying's posted position update runs, so 1000 gives
     * about one refresh per second while playing.
     */
    private static final int POSITION_UPDATE_RATE = 1000;

    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";

    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";

    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";

    private static final String TRACK_INFO_YEAR = "TrackInfoYear";

    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

    private static final String TRACK_INFO_SHOWING = "ShowingTrackInfo";

    private static final String TRACK_INFO_SCROLL_POSITION = "TrackInfoScrollY";

    private static final String PROGRESS_RUNNING = "StartProgressWhenActionReady";

    private static final String PENDING_TRACK_INFO = "GettingTrackInfo";

    private static final String REFRESH_ACTION = "NeedRefreshAction";

    private static final String LIST_STATE = "listState";

    private static final String EXPANDABLE_PLAYLIST = "PlaylistIsExpandable";


    // Fields

    private static boolean defaultFlag = true;

    /**
     * Static, so one instance serves every activity instance; onCreate asks it whether the home
     * button should act as up.
     */
    private static HomeUpChecker styleHelper = new HomeUpChecker();

    // Members

    int themeId = -1;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlaybackMode sourceType = PlaybackMode.STREAM;

    private Toast statusToast = null;

    /**
     * Read by playTrack and onStart to decide whether a bind is still needed; onStop clears it
     * after unbinding.
     */
    boolean serviceBound = false;

    /**
     * Set whenever a bind request is issued, so onStart does not bind a second time; onStop
     * unbinds if either this or serviceBound is set.
     */
    private boolean serviceStarted = false;

    private ImageView backgroundImage;
    
    /**
     * These flags gate both the context menu entries in onCreateContextMenu and the matching
     * handlers in onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;

    private boolean notificationAllowed = false;

    private boolean alarmAllowed = false;

    private boolean shareAllowed = true;

    /**
     * Decides in onCreateOptionsMenu whether the share item gets a share provider or is removed.
     */
    private boolean shareEnabled = false;

    boolean debugEnabled = false;

    /**
     * Saved across recreation; when true at onCreate the playlist load is asked for with a maximum
     * age of 0.
     */
    boolean trackInfoShowing;

    // Keep track of frequently-accessed views

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    // Variables for displaying track info

    private TextView trackTitleView;

    /**
     * Besides showing the elapsed time, this view is the host on which updateRunnable is posted
     * and removed.
     */
    TextView timeCurrentView;

    /**
     * Looked up lazily and set back to null in onStop, so each start finds the current view again.
     */
    SeekBar seekBar;

    private View trackInfoView;

    /**
     * Track details shown by the DIALOG_INFO dialog; they are saved and restored through the
     * bundle so a recreated activity can show the dialog again.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Scroll offset of the info dialog, captured in onSaveInstanceState while the dialog is
     * showing.
     */
    int trackInfoScrollY;

    /**
     * Added to a list row position to get the playlist index; it is private and never assigned in
     * this class, so it stays 0 and row 3 means playlist index 3.
     */
    private int listOffset;

    /**
     * Replaced by the playlist receiver whenever the manager delivers a loaded or expanded list.
     */
    Playlist playlist;

    /**
     * True when the track resources describe a playlist that the manager loads, expands and saves,
     * rather than one built in place.
     */
    private boolean playlistExpandable;

    /**
     * Set while the framework retains state for a configuration change and cleared again in
     * onPause.
     */
    private boolean retainingInstance;

    /**
     * Decides in onCreateOptionsMenu whether the refresh item is kept; it is true whenever the
     * playlist is expandable.
     */
    private boolean needRefreshAction;

    /**
     * Carries the list's saved scroll state from onRestoreInstanceState to onResume, where it is
     * applied once.
     */
    private Parcelable listState;

    /**
     * Null when the refresh item was removed or the options menu does not exist yet; showProgress
     * and hideProgress act on it only when set.
     */
    private MenuItem refreshMenuItem;

    /**
     * True means a progress indicator is owed but not yet shown because the menu did not exist;
     * onCreateOptionsMenu honours it.
     */
    private boolean progressVisible;

    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing; receivers
     * compare it with the no_track placeholder.
     */
    String statusText;

    /**
     * Null until the service connection supplies it and cleared again in onDestroy; callers here
     * check for null or go through isPlayingPlaylist first.
     */
    AudioService audioService;

    private Radio41659$AudioServiceReceiver audioServiceReceiver;

    boolean serviceReady;

    /**
     * The track whose details the progress dialog is fetching; it is saved in the bundle so a
     * recreated activity can start the fetch again.
     */
    AudioItem pendingTrack;

    /**
     * The running track info fetch; onDestroy cancels it.
     */
    TrackInfoTask infoTask;

    AudioCache fetchTask;

    /**
     * May be null; the download, prefetch and delete actions then fall back to intents sent to
     * AudioCacheService.
     */
    AudioCacheService cacheService;

    /**
     * Cancelled and cleared in onStop when set.
     */
    private Radio41659CacheRefreshTask loadTask;

    private Radio41659$SetRingtoneReceiver ringtoneReceiver;

    private Radio41659$PlaylistManagerReceiver playlistReceiver;

    /**
     * Bound to the thread that creates the activity; onPrepareDialog posts its error and toast
     * tasks through it instead of running them inline.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int screenRotation = -1;


    ProgressTicker progressTicker = new ProgressTicker(new Radio41659PositionTimerListener(this));

    /**
     * Posted on timeCurrentView with a delay of POSITION_UPDATE_RATE while the service is playing;
     * onStop and updateNowPlaying remove pending posts first.
     */
    Runnable updateRunnable = new Radio41659PositionUpdater(this);


    private ServiceConnection playerConnection = new Radio41659ServiceConnection(this);

    private ServiceConnection cacheConnection = new Radio41659CacheServiceConnection(this);


    /**
     * Formats the label of an audio item for display to users.
     *
     * @param item The audio item.
     * @return the formatted label containing the title of the track, album, artist, and year, if available.
     */
    private String formatTrackLabel(final AudioItem item) {
        // Starts empty so a null item, or one without a title or URI, ends as an empty label and
        // the method returns "".
        String label = "";

        if (item != null) {
            label = item.getTitle();

            // With a title, the present album, artist and year are added in brackets in that
            // order, separated by commas; for title "Song", no album, artist "Band" and year
            // "1999" the label becomes "Song (Band, 1999)".
            if ((label != null) && (label.length() > 0)) {
                String album = item.getAlbum();
                String artist = item.getTrackArtist();
                String year = item.getYear();

                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));

                // The brackets appear only if at least one of the three parts is present, so a
                // title alone stays "Song".
                if (hasAlbum || hasArtist || hasYear) {
                    label += " (";

                    if (hasAlbum) {
                        label += album;

                        if (hasArtist) {
                            label += ", " + artist;
                        }

                        if (hasYear) {
                            label += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        label += artist;

                        if (hasYear) {
                            label += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        label += year;
                    }

                    label += ")";
                }

                // A shareable URI goes after the label, separated by one space, so "Song (Band)"
                // becomes "Song (Band) " followed by the URI.
                if (item.hasShareableUri()) {
                    if (label.length() > 0) {
                        label += " ";
                    }

                    label += item.getUri();
                }
            }
            else {
                // Without a title the URI alone is the label; the album, artist and year are not
                // used in that case.
                String path = item.getUri();

                if ((path != null) && (path.length() > 0)) {
                    label = item.getUri();
                }
                else {
                    label = "";
                }
            }
        }

        // A non-empty label is wrapped in listening_to; an empty one stays empty.
        return label.length() > 0 ? getString(R.string.listening_to, label) : "";
    }


    /**
     * Sets the selected item as a ringtone, notification sound, or alarm sound.
     * @param position The position of the item in the playlist.
     * @param type The type of ringtone to set.
     */
    private void setAsRingtone(final int position, final int type) {
        // Every failure path below ends in a long toast instead of an exception; only a type
        // outside the three ringtone types makes getTypeLabel throw.
        String state = Environment.getExternalStorageState();

        // Nothing is attempted unless external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (this.playlist != null) {
                AudioItem item = null;
                
                // The index is checked first so a stale or out-of-range position gives the error
                // toast instead of failing in getItem.
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }

                if (item != null) {
                    // Live streams can't be set as any ringtone type.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if ((hasPhone() == false) && (type == RingtoneManager.TYPE_RINGTONE)) {
                        // Only the ringtone type is refused on a device without a phone;
                        // notification and alarm sounds are still allowed.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // SetRingtoneService gets the item, the playlist folder and the type; its
                        // RINGTONE_SET and ERROR broadcasts reach SetRingtoneReceiver, which takes
                        // no action.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER",
                                this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Starts a background task to load the playlist.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        // The manager reads the named JSON file and answers with PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED, both handled by the playlist receiver; onCreate passes 86,400,000
        // ms (24 hours) normally and 0 when track info is being shown or restored.
        Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41659.PlaylistManager.action.LOAD", null,
                this, Radio41659_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41659_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }


    /**
     * Updates the track list.
     * @param listView The list view to update.
     */
    void updateList(final ListView listView) {
        // A null list view makes the whole method a no-op, including the pending refresh below.
        if (listView != null) {
            // The first call creates the adapter; later calls only swap the playlist into the
            // existing one.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio41659));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // Restores the row and pixel offset written by saveListState; when nothing was saved
            // both default to 0, the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }


            // pendingListRefresh is set false in onCreate and set true nowhere in this class, so
            // this branch runs only if other code sets it; it then starts track 0 when the service
            // is idle, or active on a different playlist, and clears the flag so it happens once.
            if (pendingListRefresh && (this.playlist != null) && (this.audioService != null)) {
                Playlist servicePlaylist = this.audioService.getPlaylist();
                boolean sameList = this.playlist.isSamePlaylist(servicePlaylist);

                if (this.audioService.isIdle() || (this.audioService.isActive() && (sameList == false))) {
                    playTrack(0);
                }

                pendingListRefresh = false;
            }
        }
    }


    /**
     * Changes the playlist mode to the indicated mode.
     * @param mode The new mode.
     * @param message Message to show to the user.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String message) {
        // The mode goes to both the activity's playlist and the service's, so shuffle takes effect
        // whichever list drives playback.
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist = null;

        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        // The name is stored under PLAYLIST_MODE, where getPlaylistMode looks first; commit writes
        // synchronously before the method returns.
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity",
                MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Callers pass null to change the mode silently, as the options menu does.
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }


    /**
     * Changes the repeat mode to the indicated mode.
     * @param mode The new mode.
     * @param message Message to show to the user.
     */
    private void setRepeatMode(final RepeatMode mode, final String message) {
        // Same order as setPlaylistMode: service, activity playlist, then the REPEAT_MODE
        // preference.
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity",
                MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }


    /**
     * Shows a toast message.
     * @param message Text of the message to show.
     */
    private void showToast(final String message) {
        if ((message != null) && (message.length() > 0)) {
            // One toast is created on first use and reused, so repeated messages update that toast
            // instead of creating a new one each time.
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }


    /**
     * Updates the play buttons to match the current playback state.
     * @param isPlaying True if the audio service is in a playing state.
     */
    void updatePlayButtons(final boolean isPlaying) {
        // The buttons show the playing state only when the service is playing this activity's
        // playlist; otherwise the play button is shown, so exactly one of the two is visible once
        // both are found.
        boolean playing = isPlaying && isPlayingPlaylist();

        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (playing) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (playing) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Checks if the indicated track has a cached file.
     * @param uri The URI of the track.
     * @return true if the cache service has a file for the track.
     */
    boolean isTrackCached(final String uri) {
        // The checks short-circuit, so getLocalPath is never called without a cache service or
        // with a null or empty URI; the result only says whether the file exists now.
        return (this.cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(this.cacheService.getLocalPath(uri)).exists();
    }


    /**
     * Sends the intent to play the indicated track.
     * @param position The position of the track in the playlist.
     */
    private void playTrack(final int position) {
        if (this.playlist != null) {
            // The playlist's current index is set even when the service isn't bound, so the list
            // highlights the chosen row either way.
            this.playlist.setCurrentIndex(position);
        }

        // Assumes the list adapter is already set; a null item at this position skips playback
        // entirely.
        if (((AudioItem) getListAdapter().getItem(position)) != null) {
            if (this.audioService != null) {
                // The service first takes the activity's playlist, so the TRACK_INDEX sent next
                // refers to a row in that list.
                this.audioService.setPlaylist(this.playlist);
                this.audioService.absolveUserInteraction();
                this.audioService.doubtUserInteraction(false);

                Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this,
                        this.audioService.getClass());
                serviceIntent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", position);
                startService(serviceIntent);

                // Clearing the cached view makes updateNowPlaying look up the title again and take
                // the new track's text from the service.
                trackTitleView = null;

                // A start request without a bind is followed by a bind using the same intent, and
                // serviceStarted keeps onStart from binding a second time; when already bound the
                // controls refresh at once.
                if (!serviceBound) {
                    serviceStarted = true;
                    bindService(serviceIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateNowPlaying();
                }
            }
        }
    }


    /**
     * Hands the indicated playlist to the audio service, keeping the service's current track selected.
     * @param newPlaylist The playlist to give to the service.
     */
    void syncServicePlaylist(final Playlist newPlaylist) {
        // Nothing happens unless both the service and the new playlist exist.
        if ((this.audioService != null) && (newPlaylist != null)) {
            Playlist currentList = this.audioService.getPlaylist();

            // If the service has no playlist yet, the index matching is skipped and the new list
            // is handed over as is.
            if (currentList != null) {
                Playlist.synchronizeState();

                // Index matching runs only when the service's list is not sameAs the activity's
                // current playlist.
                if (currentList.sameAs(this.playlist) == false) {
                    // A service on an unrelated playlist is left alone: the method returns without
                    // handing the new list over.
                    if (currentList.isSamePlaylist(newPlaylist) == false) {
                        return;
                    }

                    // The service's own index is kept while it still points at the service's
                    // current item; otherwise the current item is searched in the new list, first
                    // as an item and then by URI.
                    int currentIndex = currentList.getCurrentIndex();

                    if ((currentIndex == -1) || (AudioItem.isSameItem(currentList.getItem(currentIndex),
                            this.audioService.getCurrentItem()) == false)) {
                        AudioItem currentItem = this.audioService.getCurrentItem();

                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);

                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            // With no current item the index becomes -1, which the validity check
                            // below rejects.
                            currentIndex = -1;
                        }
                    }

                    // Only a valid index is copied; for example, a current item found at index 2
                    // makes index 2 current in the new list, while -1 leaves its index untouched.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                // The new list takes the service's playback state whenever the service had a
                // playlist, even without index matching.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }

            // Reached on every path except the early return for an unrelated playlist.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.absolveUserInteraction();
        }
    }


    /**
     * Sets the text of the track time elapsed.
     * @param text The text to display.
     */
    void setTimeText(final String text) {
        // The view is looked up once and cached; when it is missing the text is dropped silently.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }


    /**
     * Gets the localized name of the indicated ringtone type.
     * @param type The type of ringtone.
     * @return The localized name of the type.
     */
    private String getTypeLabel(final int type) {
        String label = null;

        // Only the three RingtoneManager types are accepted; any other value throws
        // IllegalArgumentException with the value in the message.
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            label = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            label = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            label = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return label;
    }


    /**
     * Sets the title of the track to display in the controls.
     * @param title Title of the current track.
     */
    void setTrackTitle(final String title) {
        // statusText is updated first, so the text is kept and saved in the bundle even when the
        // view isn't available yet.
        this.statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }


    /**
     * Expands the playlist in a background service.
     */
    final void expandPlaylist() {
        // Uses the application context for the service intent rather than the activity.
        Intent expandIntent = new Intent("com.mivorio.dev315366.app300122.Radio41659.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Radio41659_PlaylistManager.class);

        // The builder gets the base folder, automatic expansion, the current playlist mode and
        // repeat off, but no track resources; those travel as resource ids in the intent extras
        // below.
        Playlist newPlaylist = new PlaylistBuilder(this)
            .setBaseFolder("Radio41659/radio_playlist_300122_315366_41659")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwnerClass(getClass().getName()).build();

        if (newPlaylist != null) {
            // The shell list goes into the manager's static current playlist before the EXPAND
            // request is sent, the same channel the playlist receiver reads the result from.
            Radio41659_PlaylistManager.setCurrentPlaylist(newPlaylist);

            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio41659_track_files);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio41659_track_titles);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio41659_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio41659_track_types);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME",
                    "Radio41659_playlist.json");
            // The expand request asks the manager to save after expanding, which is why the
            // expanded branch of the playlist receiver doesn't save.
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);

            // The indicator is hidden again by the playlist receiver on PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            showProgress();
        }
        else {
            // If the builder fails, the user is told and the list is redrawn with whatever
            // playlist is already set.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }
    

    /**
     * Gets the current playlist mode.
     * @return the current mode.
     */
    final PlaylistMode getPlaylistMode() {
        // The saved preference wins, then the activity's playlist, then the service, and
        // SEQUENTIAL is the last fallback; a stored name that is no PlaylistMode constant makes
        // valueOf throw.
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;

        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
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


    /**
     * Saves the current list position to the preferences.
     */
    private void saveListState() {
        // Records the first visible row and the pixel offset of its top; for example, row 12
        // scrolled up by 30 pixels saves 12 and -30, which updateList passes back to
        // setSelectionFromTop.
        int listIndex = getListView().getFirstVisiblePosition();

        View view = getListView().getChildAt(0);
        // With no child views, as for an empty list, the offset defaults to 0.
        int listTop = (view == null) ? 0 : view.getTop();

        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                // The player state and current index are stored only when a playlist exists.
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }


    /**
     * Checks if the playlist in the service is the same as the playlist for this activity.
     * @return true if the service is playing the same playlist as this activity.
     */
    final boolean isPlayingPlaylist() {
        // False when either the service or the activity's playlist is missing; otherwise
        // isSamePlaylist decides.
        boolean sameList = false;
        
        if (audioService != null) {
            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                sameList = playlist.isSamePlaylist(servicePlaylist);
            }
        }
        
        return sameList;
    }


    /**
     * Restarts the position ticker and shows the elapsed time.
     */
    void stopTimeBlinking() {
        // Needs both the ticker and the cached time view; before the view has been looked up
        // nothing changes, and afterwards the view is forced visible.
        if ((this.progressTicker != null) && (this.timeCurrentView != null)) {
            this.progressTicker.stopBlinking();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Checks if the device has a phone.
     * @return true if the device has a phone, otherwise returns false.
     */
    private boolean hasPhone() {
        // Defaults to true, so a missing telephony service counts as having a phone and only
        // PHONE_TYPE_NONE counts as none.
        boolean hasPhone = true;

        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if ((manager != null) && (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
            hasPhone = false;
        }

        return hasPhone;
    }


    /**
     * Creates a share intent to send track info to someone.
     * @return A share intent.
     */
    private Intent createShareIntent() {
        String track = "";

        // While the service is active the text comes from it: the now-playing text unless empty or
        // the no_track placeholder, followed by a shareable URI.
        if ((audioService != null) && audioService.isActive()) {
            String curTrack = audioService.getNowPlayingText();

            if ((curTrack != null) && (curTrack.length() > 0) && (curTrack.equals(getString(R.string.no_track)) == false)) {
                track = getString(R.string.listening_to, curTrack);
            }

            AudioItem audioItem = audioService.getCurrentItem();

            if ((audioItem != null) && (audioItem.hasShareableUri())) {
                if (track.length() > 0) {
                    track += " ";
                }

                track += audioItem.getUri();
            }
        }
        else {
            // Otherwise the activity playlist's current item is used; formatTrackLabel already
            // wraps it in listening_to.
            if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                AudioItem item = playlist.getCurrentItem();
                track = formatTrackLabel(item);
            }
        }

        String body = track;

        // With nothing to share, the text falls back to listening to the theme's title.
        if (body.length() == 0) {
            body = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);	

        return shareIntent;
    }


    /**
     * When true, the next updateList call that has both a playlist and a service may start track
     * 0, after which the flag is cleared.
     */
    boolean pendingListRefresh;


    /**
     * Shows the refresh progress indicator, or remembers to show it once the menu is ready.
     */
    private void showProgress() {
        // Before the options menu exists the request is only remembered, and onCreateOptionsMenu
        // shows the indicator later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        }
        else {
            progressVisible = true;
        }
    }


    /**
     * Resets the seek bar and the elapsed time.
     */
    void resetPosition() {
        // Looked up lazily like the other control views.
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        setTimeText("0:00");
    }


    /**
     * Hides the refresh progress indicator.
     */
    final void hideProgress() {
        // The flag is cleared even when there is no menu item, so a later onCreateOptionsMenu
        // won't show a stale indicator.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressVisible = false;
    }


    /**
     * Updates the track title and time elapsed for the selected track.
     */
    final void updateNowPlaying() {
        // Nothing changes while the service is missing or holds another playlist, so other lists
        // never drive these controls.
        if ((audioService != null) && isPlayingPlaylist()) {
            if (audioService.isActive()) {
                // The title is fetched only when the view isn't cached; playTrack and onStop clear
                // the cache to force a fresh title.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                if (this.seekBar == null) {
                    this.seekBar = (SeekBar) findViewById(R.id.seekbar);
                }

                if (this.seekBar != null) {
                    // The bar's maximum is the track duration, in the same units as the
                    // SEEK_POSITION values the audio receiver writes into the bar.
                    this.seekBar.setMax(audioService.getDuration());
                }

                int position = audioService.getPosition();

                // A position of -1 shows 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                }
                else {
                    setTimeText("0:00");
                }

                // Any pending update is removed before posting, so at most one is queued on the
                // view at a time.
                if (audioService.isPlaying() && (timeCurrentView != null)) {
                    timeCurrentView.removeCallbacks(updateRunnable);
                    timeCurrentView.postDelayed(updateRunnable, POSITION_UPDATE_RATE);
                }
            }
            else {
                // An inactive service shows 0:00 and sets no seek bar maximum.
                setTimeText("0:00");
            }

            updatePlayButtons(audioService.isPlaying());
        }
    }


    /**
     * Save the playlist.
     */
    final void savePlaylist() {
        // The playlist goes into the manager's static current playlist, then the SAVE request
        // names the file; the playlist receiver takes no action on PLAYLIST_SAVED.
        Intent saveIntent = new Intent("com.mivorio.dev315366.app300122.Radio41659.PlaylistManager.action.SAVE", null,
                this, Radio41659_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME",
                "Radio41659_playlist.json");
        Radio41659_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(saveIntent);
    }


    /**
     * Stops the position ticker.
     */
    void startTimeBlinking() {
        // Starts the ticker's blinking; the audio receiver calls this on Paused and
        // stopTimeBlinking ends it.
        if (this.progressTicker != null) {
            this.progressTicker.startBlinking();
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // AdManager sees the back press before the default handling runs.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }


    @Override
    public void onClick(final View view) {
        if (view != null) {
            int id = view.getId();

            // Play resumes at the playlist's current index, or index 0 without a playlist, after
            // handing the playlist to the service.
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.absolveUserInteraction();

                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this,
                            this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX",
                            (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41659");
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this,
                            this.audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this,
                            this.audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev) {
                // When the service is playing this playlist it moves tracks itself; otherwise only
                // the activity's selection moves and the list redraws, with no playback started.
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(this.audioService.getPrevAction(), null, this,
                            this.audioService.getClass());
                    startService(prevIntent);
                }
                else if (this.playlist != null) {
                    this.playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(this.audioService.getNextAction(), null, this,
                            this.audioService.getClass());
                    startService(prevIntent);
                }
                else if (this.playlist != null) {
                    // MANUAL marks a step made by the user rather than by a track ending.
                    this.playlist.next(AdvanceMode.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffled, so the next tap turns shuffle
                // off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the
                // mode is taken as OFF, so the first tap sets ONE_TRACK.
                RepeatMode repeatMode = (this.playlist != null) ? this.playlist.getRepeatMode() : RepeatMode.OFF;

                switch (repeatMode) {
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
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean result = false;

        // onCreateContextMenu stores the row position as the item id, so it comes back here; -1 is
        // passed to the superclass.
        int position = item.getItemId();

        if (position != -1) {
            // The row becomes a playlist index by adding listOffset, as in onCreateContextMenu and
            // onListItemClick.
            position += listOffset;
    
            switch (item.getGroupId()) {
            case GROUP_SET_RINGTONE:
                // An action whose flag is off does nothing, yet the event still counts as handled
                // below.
                if (this.ringtoneAllowed) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }

                break;

            case GROUP_SET_NOTIFICATION:
                if (this.notificationAllowed) {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;

            case GROUP_SET_ALARM:
                if (this.alarmAllowed) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }

                break;

            // The share text is built like createShareIntent's fallback, but for the chosen row
            // instead of the current track.
            case GROUP_SHARE:
                if (this.shareAllowed) {
                    Intent shareIntent = null;
    
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
    
                        if (item2 != null) {
                            String track = formatTrackLabel(item2);
                            String body = track;
    
                            if (body.length() == 0) {
                                body = getString(R.string.listening_to, ThemeHelper.getTitle(this, this.themeId));
                            }
    
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
    
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }

                break;

            case GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem trackInfo = playlist.getItem(position);

                    if (trackInfo != null) {
                        trackInfo.getType().isLiveStream();
                        // The fetch itself starts in onPrepareDialog for DIALOG_PROGRESS, which
                        // reads pendingTrack.
                        pendingTrack = trackInfo;
                        showDialog(Radio41659.DIALOG_PROGRESS);
                    }
                }

                break;

            case GROUP_PLAY_TRACK:
                playTrack(position);
                AnalyticsHelper.sendEvent("Radio", "Play", "Radio41659");
                break;

            case GROUP_PLAY_DOWNLOADED_TRACK:
                playTrack(position);
                AnalyticsHelper.sendEvent("Radio", "Play", "Radio41659");
                break;

            // Only downloadable tracks that aren't live streams are fetched; the bound cache
            // service is used when present, otherwise a DOWNLOAD intent with AUTOPLAY true.
            case GROUP_PLAY_WIFI_TRACK:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
    
                    if (track != null) {
                        if (track.isDownloadable()) {
                            if (track.getType().isLiveStream() == false) {
                                if (this.cacheService != null) {
                                    this.cacheService.download(track.getUri(), false, true);
                                }
                                else {
                                    Intent prefetchIntent = new Intent(
                                            "com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null,
                                            this.getApplicationContext(), AudioCacheService.class);
                                    prefetchIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI",
                                            track.getUri());
                                    prefetchIntent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
                                    startService(prefetchIntent);
                                }

                                AnalyticsHelper.sendEvent("Radio", "Play", "Radio41659");
                            }
                        }
                    }
                }

                break;

            // Same as the case above, but the fallback intent carries AUTOPLAY false and the
            // direct call passes false as its last argument.
            case GROUP_PREFETCH_WIFI_TRACK:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
    
                    if (track != null) {
                        if (track.isDownloadable()) {
                            if (track.getType().isLiveStream() == false) {
                                if (this.cacheService != null) {
                                    this.cacheService.download(track.getUri(), false, false);
                                }
                                else {
                                    Intent prefetchIntent = new Intent(
                                            "com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null,
                                            this.getApplicationContext(), AudioCacheService.class);
                                    prefetchIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI",
                                            track.getUri());
                                    prefetchIntent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
                                    startService(prefetchIntent);
                                }
                            }
                        }
                    }
                }

                break;

            case GROUP_REMOVE_TRACK:
                // Cancelling needs the bound cache service; there is no intent fallback here.
                if ((playlist != null) && (cacheService != null)) {
                    AudioItem track = playlist.getItem(position);
    
                    if (track != null) {
                        cacheService.cancelDownload(track.getUri());
                    }
                }
    
                break;

            case GROUP_PAUSE_TRACK:
                // Pause and stop act only on the row that is the service's current track in this
                // playlist; any other row is ignored.
                if ((audioService != null) && (playlist != null)) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean sameList = playlist.isSamePlaylist(servicePlaylist);
        
                    if (sameList) {
                        if (playlist.isCurrentIndex(position)) {
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
        
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                }

                break;

            case GROUP_STOP_TRACK:
                if ((audioService != null) && (playlist != null)) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean sameList = playlist.isSamePlaylist(servicePlaylist);
            
                    if (sameList) {
                        if (playlist.isCurrentIndex(position)) {
                            this.audioService.absolveUserInteraction();
                            this.audioService.doubtUserInteraction(false);
            
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                }

                break;

            case GROUP_DOWNLOAD:
                if ((audioService != null) && (playlist != null)) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean sameList = playlist.isSamePlaylist(servicePlaylist);
    
                    boolean updated = false;

                    // Queuing the track the service is using first releases the player; any other
                    // row is simply queued at 0 in state QUEUED when the cache service is bound.
                    if (sameList && playlist.isCurrentIndex(position)) {
                        this.audioService.absolveUserInteraction();
                        this.audioService.doubtUserInteraction(false);
                        this.audioService.releasePlayer();

                        if (this.cacheService != null) {
                            this.cacheService.putItem(this.playlist.getEntry(position), 0, CacheState.QUEUED);
                        }

                        updated = true;
                    }
                    else if ((this.cacheService != null)) {
                        this.cacheService.putItem(this.playlist.getEntry(position), 0, CacheState.QUEUED);
                        updated = true;
                    }

                    // The list redraws only when something changed.
                    if (updated) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
    
                break;

            case GROUP_DELETE:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
    
                    if (track != null) {
                        // Deletion uses the bound cache service when present, otherwise a DELETE
                        // intent to AudioCacheService.
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(track.getUri());
                        }
                        else {
                            Intent delIntent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE",
                                    null, this.getApplicationContext(), AudioCacheService.class);
                            delIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", track.getUri());
                            this.startService(delIntent);
                        }
                    }
                }
    
                break;

            default:
                // Unknown groups return the superclass's answer directly, skipping the result
                // assignment below.
                return super.onContextItemSelected(item);
            }

            // Every group handled above reports true, including those whose permission flag
            // blocked the action.
            result = true;
        }
        else {
            result = super.onContextItemSelected(item);
        }
        
        return result;
    }


    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);

        // The controls layout is inflated into the stub; with an inflated id of -1 (View.NO_ID)
        // the inflated view keeps its own id.
        ViewStub placeholder = (ViewStub) findViewById(R.id.music_controls);

        if (placeholder != null) {
            placeholder.setLayoutResource(R.layout.radio_controls);
            placeholder.setInflatedId(-1);
            View controlView = placeholder.inflate();

            if (controlView == null) {
                placeholder.setVisibility(View.GONE);
            }
            else {
                TextView title = (TextView) controlView.findViewById(R.id.track_title);

                if (title != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a string it can't parse,
                        // which leaves the default colour.
                        title.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Ignore
                    }
                }
            }
        }


        // Only play, pause and stop are wired to onClick here.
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

        AnalyticsHelper.initialize((Context) this);

        // The default theme is used only when none has been set.
        if (themeId == -1) {
            themeId = ThemeHelper.getDefaultTheme((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ThemeHelper.setupHomeButton(actionBar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        this.backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.radio41659_background_image);
        }

        View frostView = findViewById(R.id.background_frosting);

        if (frostView != null) {
            frostView.setBackgroundColor(0x7F333333);
        }


        // Check for saved state

        boolean restoringTrackInfo = false;

        // Restores what onSaveInstanceState wrote; restoringTrackInfo is true when a track info
        // fetch was pending.
        if (icicle != null) {
            this.trackInfoShowing = icicle.getBoolean(TRACK_INFO_SHOWING);
            pendingTrack = (AudioItem) icicle.getParcelable(PENDING_TRACK_INFO);
            restoringTrackInfo = (pendingTrack != null);

            trackInfoTitle = icicle.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = icicle.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = icicle.getString(TRACK_INFO_ARTIST);
            trackInfoYear = icicle.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = icicle.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = icicle.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = icicle.getInt(TRACK_INFO_SCROLL_POSITION, 0);

            statusText = icicle.getString(STATUS_TEXT);

            // The title is restored at once, before any playlist is loaded.
            if (statusText != null) {
                setTrackTitle(statusText);
            }


            this.progressVisible = icicle.getBoolean(PROGRESS_RUNNING);
            this.needRefreshAction = icicle.getBoolean(REFRESH_ACTION);
            this.playlistExpandable = icicle.getBoolean(EXPANDABLE_PLAYLIST);
        }

        this.pendingListRefresh = false;

        // A load is started only when the manager isn't already loading; otherwise the running
        // load's result reaches the playlist receiver.
        if (Radio41659_PlaylistManager.isLoading(this) == false) {

            // Check whether this playlist is expandable

            this.playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41659_track_types,
                    R.array.Radio41659_track_files);

            if (playlistExpandable) {
                this.needRefreshAction = true;
            }


            // Load an expandable playlist

            if (this.playlistExpandable) {
                // A saved playlist up to 86,400,000 ms (24 hours) old is requested; when track
                // info is showing or being restored the maximum age is 0.
                long maxAge = 86400000L;

                if (this.trackInfoShowing || restoringTrackInfo) {
                    maxAge = 0;
                }

                loadPlaylist(maxAge);
            }


            // Create a playlist which is never saved

            else {
                // A non-expandable playlist is built straight from the resource arrays and shown
                // at once; nothing saves it.
                this.playlist = new PlaylistBuilder(this)
                    .setBaseFolder("Radio41659/radio_playlist_300122_315366_41659")
                    .setTrackResources(this, R.array.Radio41659_track_files, R.array.Radio41659_track_titles,
                     R.array.Radio41659_track_descriptions, R.array.Radio41659_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClass(this.getClass().getName()).build();

                updateList(listView);
            }
        }


        else {

            // Check whether the playlist is expandable

            if (icicle == null) {
                // On a fresh start during a load the expandable flags are recomputed, while a
                // restored instance keeps its saved values.
                this.needRefreshAction = this.playlistExpandable = Playlist.hasExpandableStorage(this,
                        R.array.Radio41659_track_types, R.array.Radio41659_track_files);
            }

            // A running expansion gets its indicator back, shown once the menu exists.
            if (Radio41659_PlaylistManager.isExpanding(this)) {
               showProgress();
            }
        }


        // The volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.onCreate(this);
        
        AppStarter.start(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (display != null) {
            this.screenRotation = display.getRotation();
        }
    }


    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast assumes the menu comes from the list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position + listOffset;

        // Rows without a valid playlist index get no menu entries and no header.
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The row position, not the playlist index, is stored as the item id;
                // onContextItemSelected adds listOffset again.
                menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone, matching the check in setAsRingtone.
            if (this.ringtoneAllowed && hasPhone()) {
                menu.add(GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationAllowed) {
                menu.add(GROUP_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmAllowed) {
                menu.add(GROUP_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareAllowed) {
                menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }


    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        // The framework calls this once per id and keeps the dialog; onPrepareDialog runs on every
        // show.
        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialog.createDialog(this);
            break;
        case DIALOG_PROGRESS:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Radio41659MetadataCancelListener(this));
            dialog = progressDialog;
            break;
        case DIALOG_INFO:
            LayoutInflater factory = LayoutInflater.from(this);
            // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
            // fields.
            this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(this.trackInfoView)
                .setPositiveButton(android.R.string.ok, new Radio41659ClickListener(this))
                .setOnCancelListener(new Radio41659CancelListener(this))
                .create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (this.shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                // The share text is computed when the menu is created, from the track at that
                // moment.
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }


        ThemeHelper.inflateCommonMenu(inflater, menu);


        // The refresh item exists only for expandable playlists; an indicator requested before the
        // menu existed is shown now.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            
            if (progressVisible) {
                showProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);
        super.onDestroy();

        AudioService service = this.audioService;

        if (this.infoTask != null) {
            // Passing true lets the running fetch be interrupted.
            this.infoTask.cancel(true);
            this.infoTask = null;
        }

        this.pendingTrack = null;

        this.audioService = null;

        // Drops the background drawables along with the view reference.
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }


    @Override
    protected void onListItemClick(final ListView list, final View view, final int position, final long id) {
        int offsetPosition = position + listOffset;

        // A negative index, which only a negative listOffset could give, is ignored.
        if (offsetPosition >= 0) {
            playTrack(offsetPosition);
            AnalyticsHelper.sendEvent("Radio", "Play", "Radio41659");
        }

        super.onListItemClick(list, view, position, id);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
            boolean result = false;

            switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this,
                            this.audioService.getClass());
                    startService(stopIntent);
                }

                result = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so updateList can restore it when the
                // expanded playlist arrives.
                saveListState();
                expandPlaylist();

                AnalyticsHelper.sendEvent("Radio", "Refresh", "Radio41659");
                AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);

                result = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;

            // These two cases leave result false, so the item is also offered to
            // ThemeHelper.handleMenuItem and the superclass.
            case R.id.shuffle_mode_on: setPlaylistMode(PlaylistMode.SHUFFLE, null); break;
            case R.id.shuffle_mode_off: setPlaylistMode(PlaylistMode.SEQUENTIAL, null); break;

            case R.id.repeat_mode_off:
                // The repeat items count as handled only with a playlist; without one they fall
                // through to ThemeHelper and the superclass.
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }

                break;

            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }

                break;

            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }

                break;

            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;

            default:
                break;
            }

            if (result == false) {
                // Unhandled items go to ThemeHelper first and reach the superclass only if it
                // returns false.
                result = ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
            }
 
            return result;
    }


    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();

        // The scroll position is written on every pause, so updateList can restore it after
        // recreation.
        saveListState();

        this.retainingInstance = false;
    }


    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
        case DIALOG_INFO:
            // The info dialog is filled only while trackInfoShowing is set and its view exists.
            if (this.trackInfoShowing && (this.trackInfoView != null)) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);

                if (titleText != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    }
                    else {
                        // An empty or missing title shows a placeholder instead of a blank line.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);

                // The artist, album, year, shoutcast and description sections all follow one rule:
                // heading, divider and text show only when the value is non-empty and are hidden
                // otherwise.
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
                }
                else {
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

                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);

                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
                }
                else {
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

                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);

                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
                }
                else {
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

                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);

                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
                }
                else {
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

                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);

                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scroller = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);

                        if (scroller != null) {
                            // The scroll task is posted rather than run now, so it runs on a later
                            // pass of the UI thread.
                            scroller.post(new Radio41659ScrollTask(this, scroller));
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

                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
            break;
        case DIALOG_PROGRESS:
            if (pendingTrack != null) {
                final AudioItem track = pendingTrack;
                
                // The fetch task depends on the item: live streams are queried remotely by URI,
                // assets are read through a file descriptor, and other items are loaded by URI.
                if (track.getType().isLiveStream()) {
                    pendingTrack = track;
                    TrackInfoFetchCallback callback = new TrackInfoFetchCallback(this, track);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                    infoTask = task;
                    task.execute(new String[] { track.getUri() });
                }
                else {
                    pendingTrack = track;
                    Radio41659TrackInfoCallback callback = new Radio41659TrackInfoCallback(this, track);
                
                    if (track.isAsset()) {
                        ExtractMetadataTask task = new ExtractMetadataTask(callback);
                        infoTask = task;
                
                        try {
                            String path;
                
                            path = track.getUri();
                
                            // A non-empty folder is prefixed to the asset path; for example folder
                            // "music" and URI "a.mp3" open "music/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                
                            if ((folder != null) && ("".equals(folder) == false)) {
                                path = folder + "/" + path;
                            }
                
                            AssetFileDescriptor assetFd = getAssets().openFd(path);
                
                            task.execute(new AssetFileDescriptor[] { assetFd });
                        }
                        catch (IOException trackException) {
                            // A missing or unreadable asset clears the fetch state and posts an
                            // error task through the handler.
                            trackException.printStackTrace();
                            infoTask = null;
                            pendingTrack = null;
                        
                        	if (handler != null) {
                                handler.post(new Radio41659TrackInfoErrorTask(this, track));
                            }
                        }
                    }
                    else {
                        InfoLoadTask task = new InfoLoadTask(callback);
                        infoTask = task;
                        task.execute(new String[] { track.getUri() });
                    }
                }
            }
            else {
                // Without a pending track a toast task is posted and the failure is reported to
                // analytics.
                if (handler != null) {
                    handler.post(new Radio41659ToastTask(this));
                }

                AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
            break;
        case DIALOG_ABOUT:
            AboutDialog.updateAnalyticsNotice(dialog);
            break;
        default:
            break;
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Only expandable playlists are reloaded: an EXPANDED status re-runs the expansion, SAVED
        // reloads the file with a 24-hour maximum age, and any other status does nothing.
        if (this.playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus status = Radio41659_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }


    @Override
    protected void onRestoreInstanceState(final Bundle icicle) {
        super.onRestoreInstanceState(icicle);
        // The list state is only stored here and applied in onResume.
        this.listState = icicle.getParcelable(LIST_STATE);
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (this.listState != null) {
            // Applied once and then cleared, so later resumes keep the user's scroll position.
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        AdManager.onResume(this);
    }


    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is kept in the field as well as in the bundle.
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, this.listState);

        // The pending track is saved only while a fetch is pending, which is how onCreate knows to
        // restore it.
        if (pendingTrack != null) {
            outState.putParcelable(PENDING_TRACK_INFO, pendingTrack);
        }

        outState.putBoolean(TRACK_INFO_SHOWING, this.trackInfoShowing);

        // The scroll offset is captured only while the dialog is showing; otherwise no offset is
        // written and onCreate reads 0.
        if (this.trackInfoShowing && (this.trackInfoView != null)) {
            View scroller = this.trackInfoView.findViewById(R.id.scrollview); 

            if (scroller != null) {
                this.trackInfoScrollY = scroller.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_POSITION, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE, this.trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, this.trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, this.trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, this.trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, this.trackInfoDescription);

        outState.putBoolean(PROGRESS_RUNNING, this.progressVisible);
        outState.putBoolean(REFRESH_ACTION, this.needRefreshAction);
        outState.putBoolean(EXPANDABLE_PLAYLIST, this.playlistExpandable);

        outState.putString(STATUS_TEXT, this.statusText);
    }


    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onStart(this);

        ThemeHelper.updateActionBar(getSupportActionBar(), themeId);


        this.sourceType = PodcastPreferences.getPlaybackMode(this);


        // Binds once per start; the flag is set first so playTrack's bind path and later onStart
        // calls don't bind again.
        if (!serviceBound && !serviceStarted) {
            serviceStarted = true;

            Intent intent = new Intent("com.mivorio.dev315366.app300122.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
            bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }


        // Each receiver is registered only when its field is null, and onStop nulls the fields
        // after unregistering, so a start and stop pair registers and removes each receiver once.
        if (this.audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter(
                    "com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio41659$AudioServiceReceiver(this);

            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, audioServiceFilter);
            }
        }


        if (this.ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Radio41659$SetRingtoneReceiver(this);

            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }


        if (this.playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.mivorio.dev315366.app300122.Radio41659.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction(
                    "com.mivorio.dev315366.app300122.Radio41659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction(
                    "com.mivorio.dev315366.app300122.Radio41659.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction(
                    "com.mivorio.dev315366.app300122.Radio41659.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev315366.app300122.Radio41659.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new Radio41659$PlaylistManagerReceiver(this);

            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, playlistFilter);
            }
        }


        // Brings the controls up to date with the service at once instead of waiting for the next
        // broadcast.
        updateNowPlaying();

        AnalyticsHelper.onActivityStart(this, "Radio");
    }


    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on every stop unless the manager is already saving.
        if (this.playlistExpandable && (!Radio41659_PlaylistManager.isSaving(this))) {
            savePlaylist();
        }


        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }


        // Pending position updates are removed before the service is unbound.
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(updateRunnable);
        }
        // Both flags are reset so the next onStart binds again.
        if (this.serviceBound || this.serviceStarted) {
            unbindService(this.playerConnection);
            this.serviceBound = false;
            this.serviceStarted = false;
        }


        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }


        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }


        if (this.playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }


        // The cached views are dropped so they're looked up again, and updateNowPlaying fetches a
        // fresh title after the next start.
        this.trackTitleView = null;

        seekBar = null;

        // Any indicator, shown or owed, is dropped when the activity stops.
        hideProgress();

        AdManager.onStop(this);

        AnalyticsHelper.onActivityStop(this);
    }


    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
