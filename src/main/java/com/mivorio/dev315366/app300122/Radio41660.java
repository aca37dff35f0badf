/*
 * Radio station list screen. It loads or builds a playlist of bundled radio tracks, shows it in a
 * list, and drives a bound audio service for play, pause, stop, previous/next, shuffle and repeat.
 * Loading, expanding and saving the playlist run in Radio41660_PlaylistManager as a started
 * service; its results come back as broadcasts to the playlist receiver, and playback changes come
 * back through the audio receiver. Both receivers and the service binding exist only between
 * onStart and onStop. The audioService, playlist, seekBar and title fields are package-visible and
 * shared with those receivers and helper classes, so view lookups are done lazily wherever onStop
 * may have dropped them.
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

public class Radio41660 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Named preferences file that holds PLAYLIST_MODE and REPEAT_MODE. The list scroll position
     * and player state are stored in getPreferences instead.
     */
    private static final String PREFERENCES_NAME = "com.mivorio.dev315366.app300122.AudioActivity";

    /**
     * One day in milliseconds, used as the oldest acceptable age of the saved playlist when
     * loading; onCreate passes 0 instead while track info is pending.
     */
    private static final long DAY = 86400000L;

    /**
     * Ids for the managed dialogs opened with showDialog. The remote track info id is the progress
     * dialog shown while metadata is fetched.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_REMOTE_TRACK_INFO = 3;

    /**
     * Context menu group ids. onContextItemSelected switches on the group and reads the item id as
     * the list position of the row.
     */
    public static final int MENU_GROUP_RINGTONE = 1;
    public static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    public static final int MENU_GROUP_ALARM_SOUND = 3;
    public static final int MENU_GROUP_SHARE = 4;
    public static final int MENU_GROUP_TRACK_INFO = 6;
    public static final int MENU_GROUP_PLAY_AFTER_CACHE = 11;
    public static final int MENU_GROUP_CACHE_ONLY = 12;
    public static final int MENU_GROUP_CLEAR_FROM_CACHE = 13;
    public static final int MENU_GROUP_PLAY = 14;
    public static final int MENU_GROUP_PLAY_CACHED = 15;
    public static final int MENU_GROUP_PAUSE = 16;
    public static final int MENU_GROUP_STOP = 17;
    public static final int MENU_GROUP_FORCE_CACHE = 18;
    public static final int MENU_GROUP_FORCE_DELETE_CACHE = 19;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    public static final String PENDING_TRACK = "GettingTrackInfo";
    public static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    public static final String TRACK_TITLE = "TrackInfoTitle";
    public static final String TRACK_ALBUM = "TrackInfoAlbum";
    public static final String TRACK_ARTIST = "TrackInfoArtist";
    public static final String TRACK_YEAR = "TrackInfoYear";
    public static final String TRACK_SHOUTCAST = "TrackInfoShoutcast";
    public static final String TRACK_DESCRIPTION = "TrackInfoDescription";
    public static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    public static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    public static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    public static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    public static final String STATUS_TEXT = "StatusText";

    private static boolean startEnabled = true;
    private static HomeUpChecker homeUpChecker = new HomeUpChecker();

    /**
     * -1 means no theme has been chosen yet; onCreate replaces it with ThemeHelper's default
     * before the action bar is themed.
     */
    int themeIndex = -1;

    private PlaybackMode playerType = PlaybackMode.STREAM;

    /**
     * A single toast is reused, so quick shuffle or repeat taps replace the message on screen
     * instead of queuing new toasts.
     */
    private Toast toast = null;
    /**
     * This class never assigns the service itself and sets it to null in onDestroy. Every use here
     * is guarded by a null check or by isPlayingHere.
     */
    AudioService audioService;
    boolean serviceBound = false;
    /**
     * Records that bindService has been called, so onStart does not bind a second time; onStop
     * unbinds when this or serviceBound is true and then clears both.
     */
    private boolean bindRequested = false;

    /**
     * Switches for the context menu entries. Ringtone, notification and alarm entries are off,
     * sharing a row is on, and the action bar share item is removed while shareMenuEnabled is
     * false.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;

    /**
     * When this is null, the cache actions fall back to starting AudioCacheService with DOWNLOAD
     * or DELETE intents.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;

    /**
     * The playlist this screen shows. isSamePlaylist compares it with the service's playlist to
     * decide whether a control acts on the service or only moves this list.
     */
    Playlist playlist;

    AudioCache playlistTask;

    /**
     * Background cache sync created by startCacheRefresh and cancelled by stopCacheRefresh and
     * onStop.
     */
    private Radio41660CacheSyncTask loadTask;

    /**
     * True while the track info dialog is showing. It is saved across recreation together with the
     * track fields below.
     */
    boolean showingTrackInfo;

    private View trackInfoView;

    TrackInfoTask trackInfoTask;

    /**
     * Item whose metadata the remote track info dialog is fetching. It survives recreation under
     * PENDING_TRACK and is cleared when the asset cannot be opened or the activity is destroyed.
     */
    AudioItem pendingItem;

    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Vertical scroll offset of the track info dialog, taken in onSaveInstanceState and restored
     * in onCreate with a default of 0.
     */
    int infoScrollY;

    private TextView trackTitleView;
    TextView timeCurrentView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Last text passed to setTrackTitle. It is compared with the no-track string to tell that
     * message from a real title, and restored from STATUS_TEXT.
     */
    String statusText;

    private ImageView backgroundImage;
    /**
     * Makes the elapsed-time label blink while playback is paused. It is created in the
     * constructor, so it is never null when the receivers use it.
     */
    ProgressTicker autoHideController;
    boolean showTitleBar = false;
    /**
     * When true, the next updateListAdapter call with a bound service may start track 0 and then
     * resets the flag; onCreate sets it to false.
     */
    boolean needsListRefresh;
    private boolean retainingConfig;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume.
     */
    private Parcelable listState;

    /**
     * Posts error and toast tasks for the metadata dialog onto the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation read at the end of onCreate; it stays -1 if no display is returned.
     */
    private int screenRotation = -1;

    private ServiceConnection audioConnection = new Radio41660PlayerConnection(this);

    private ServiceConnection extraConnection = new Radio41660CacheConnection(this);

    private Radio41660$AudioServiceReceiver audioReceiver;
    private Radio41660$PlaylistManagerReceiver playlistReceiver;
    private Radio41660$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Posted on the time label one second ahead by updateNowPlaying while the service plays, and
     * removed in onStop.
     */
    Runnable positionUpdater = new Radio41660ProgressTask(this);
    /**
     * Added to list positions to get playlist indexes. This class never assigns it, so it stays 0
     * here.
     */
    private int listOffset;
    private MenuItem refreshMenuItem;
    /**
     * Remembers that a spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu shows it once the item is created.
     */
    private boolean refreshSpinning;
    /**
     * Keeps the refresh item in the options menu. It is set only when the track resources have
     * expandable storage.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;

    public Radio41660() {
        super();

        // Created in the constructor, before any view exists, with a task that toggles the time
        // label's visibility.
        autoHideController = new ProgressTicker(new Radio41660ToggleVisibilityTask(this));
    }

    /**
     * Builds share text for one item. It takes the title, then a parenthesised list of artist,
     * album and album artist joined by commas, then the URI if the item has a shareable one. An
     * item without a title uses its URI alone. For example, title Song, artist A, empty album and
     * album artist B give "Song (A, B)" before the listening_to wrapping.
     */
    private String buildNowPlayingText(AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.getTitle();
            if ((title != null) && (title.length() > 0)) {
                String artist = item.getTrackArtist();
                String album = item.getAlbum();
                String description = item.getAlbumArtist();
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasDescription = (description != null) && (description.length() > 0);
                if (hasArtist || hasAlbum || hasDescription) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasDescription) {
                            title += ", " + description;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasDescription) {
                            title += ", " + description;
                        }
                    } else if (hasDescription) {
                        title += description;
                    }
                    title += ")";
                }
                if (item.hasShareableUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            } else {
                // Without a title the URI stands in; a null or empty URI leaves an empty string,
                // so the final result is empty too.
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            }
        }
        // A non-empty title ends in the listening_to format string; a null item gives "".
        title = title.length() > 0 ? getString(R.string.listening_to, title) : "";
        return title;
    }

    /**
     * Runs checks in order: external storage is mounted, a playlist exists, the position holds an
     * item, the item is not a live stream, and then the telephony condition. Only when all pass is
     * SetRingtoneService started with the item, the playlist folder and the type. Each failure
     * shows a long toast.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if ((playlist == null) || (!playlist.isValidIndex(position)) || ((item = playlist.getItem(position)) == null)) {
                    Toast.makeText(this, getString(R.string.error_could_not_get_selected_item), Toast.LENGTH_LONG).show();
                } else if (item.getType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else if (isTelephonyUnavailable() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    String path = playlist.getFolder();
                    intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER", path);
                    intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws IllegalArgumentException for any type other than the
            // three RingtoneManager constants, so this path needs a valid type too.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to load the saved JSON playlist, passing maxAgeMS as the oldest
     * acceptable age. The answer is handled by the playlist receiver's PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED branches.
     */
    private void loadPlaylist(long maxAgeMS) {
        Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.action.LOAD", null, this, Radio41660_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41660_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards swaps the current playlist into it. It
     * then restores the saved scroll position, which defaults to row 0 at offset 0. If a refresh
     * was requested and the service is bound, track 0 starts when the service is idle, or stopped
     * on another playlist.
     */
    void updateListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio41660);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // This runs on every call, so each playlist swap moves the list back to the last
                // position saved by saveListPosition.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (needsListRefresh && (playlist != null) && (audioService != null)) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !samePlaylist)) {
                    playTrack(0);
                }
                // The request is cleared whether or not a track was started, so at most one
                // automatic start happens per request.
                needsListRefresh = false;
            }
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, which may be
     * different objects. It then stores the name under PLAYLIST_MODE, which getPlaylistMode reads
     * first. The toast is skipped when the message is null or empty, as it is for the options menu
     * paths.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The enum name is stored, so getPlaylistMode can turn it back into a constant
                // with valueOf.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Works like setPlaylistMode, except the repeat mode goes to the service itself and not to its
     * playlist. Playlists built, loaded or expanded by this screen still start with
     * RepeatMode.OFF.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * Creates the single toast with empty text the first time, then changes its text and shows it
     * again, so a new message replaces one that is still visible.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * Shows exactly one of play and pause. Pause is shown only when canPlay is true and the
     * service is playing this screen's playlist; for example, canPlay true while the service plays
     * another list still shows play.
     */
    void updatePlayPauseButtons(boolean canPlay) {
        boolean showPause = canPlay;
        if (showPause && !isPlayingHere()) {
            showPause = false;
        }
        if (playButton == null) {
            // The button is looked up again whenever the cached reference is null.
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * local path the cache service gives for that URI.
     */
    boolean isCached(String uri) {
        return (cacheService != null) && (uri != null) && (uri.length() > 0) && new File(cacheService.getLocalPath(uri)).exists();
    }

    /**
     * Marks the position as current, then, if the adapter has an item there and the service is
     * bound, gives the service this playlist and starts it with the play action and the track
     * index. If the service is not bound, the playlist's current index is still changed.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // The adapter must already be set, because getListAdapter is used without a null check;
        // list positions and adapter positions are the same here.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.absolveUserInteraction();
            audioService.doubtUserInteraction(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the cached title view makes the next updateNowPlaying look it up again and
            // copy the title from the service, since it sets the title only when this view is
            // null.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                // Binds with the same play intent when no binding exists yet; otherwise the
                // now-playing area is refreshed right away.
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    // Hands the new playlist to the audio service, keeping its current track selected where it is still listed.
    void updateServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.synchronizeState();
                // If the service's playlist is already this screen's playlist object, no index
                // needs carrying over. Otherwise an unrelated playlist, where isSamePlaylist is
                // false, returns early and the service keeps it.
                if (!oldPlaylist.sameAs(playlist)) {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int oldIndex = oldPlaylist.getCurrentIndex();
                    // The old index is kept only while it still points at the item the service is
                    // playing. Otherwise that item is looked up in the new list, first with
                    // indexOf and then by URI, giving -1 when it is absent.
                    if ((oldIndex == -1) || !AudioItem.isSameItem(oldPlaylist.getItem(oldIndex), audioService.getCurrentItem())) {
                        AudioItem oldItem = audioService.getCurrentItem();
                        if (oldItem != null) {
                            oldIndex = newPlaylist.indexOf(oldItem);
                            if (oldIndex == -1) {
                                oldIndex = newPlaylist.indexOfUri(oldItem.getUri());
                            }
                        } else {
                            oldIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's own current
                    // index in place.
                    if (newPlaylist.isValidIndex(oldIndex)) {
                        newPlaylist.setCurrentIndex(oldIndex);
                    }
                }
                // Copies the service's playback state onto the new list so it shows the same
                // playing, paused or stopped status.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.absolveUserInteraction();
        }
    }

    /**
     * Does nothing when the layout has no time_current view; the view is cached once it is found.
     */
    void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, which is raised here as well as in setAsRingtone's error path.
     */
    private String getRingtoneTypeName(int type) {
        String typeName = "";
        switch (type) {
            case RingtoneManager.TYPE_ALARM : {
                typeName = getString(R.string.alarm_sound);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION : {
                typeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_RINGTONE : {
                typeName = getString(R.string.ringtone);
                break;
            }
            default : {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return typeName;
    }

    /**
     * statusText is updated even when the view is missing, so the text still reaches the saved
     * state and the no-track comparisons in the receivers.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist without track resources, using the base folder, the current shuffle mode
     * and repeat off. It publishes that playlist as the manager's current one and starts the
     * EXPAND action with the four track resource arrays, asking for a save afterwards. It then
     * shows the refresh spinner. If the builder returns null, a toast is shown and the list is
     * rebound to the playlist already held.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.action.EXPAND",
                                   null,
                                   getApplicationContext(),
                                   Radio41660_PlaylistManager.class);
        Playlist list = new PlaylistBuilder(this).setBaseFolder("Radio41660/radio_playlist_300122_315366_41660")
                                                    .setExpandMode(ExpandMode.AUTOMATIC)
                                                    .setPlaylistMode(getPlaylistMode())
                                                    .setRepeatMode(RepeatMode.OFF)
                                                    .setOwnerClass(getClass().getName())
                                                    .build();
        if (list != null) {
            // The playlist is published on the manager's static state before the intent is sent;
            // the playlist receiver reads the result back the same way with getCurrentPlaylist.
            Radio41660_PlaylistManager.setCurrentPlaylist(list);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", R.array.Radio41660_track_files);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio41660_track_titles);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio41660_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio41660_track_types);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41660_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Looks in order at the saved PLAYLIST_MODE, this playlist's mode, the service's mode, and
     * finally SEQUENTIAL. Enum.valueOf throws if the stored name is not a PlaylistMode constant.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).getString("PLAYLIST_MODE", null);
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

    /**
     * Records the first visible row and its top pixel offset, or 0 when the list has no children,
     * for updateListAdapter's setSelectionFromTop. With a playlist, the player state name and the
     * current index are stored as well.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The single test of whether controls and broadcasts concern this screen. It is false when
     * either side is null or the service holds a different playlist.
     */
    final boolean isPlayingHere() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean isTelephonyUnavailable() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // True when no TelephonyManager is returned or the device reports a phone type other than
        // PHONE_TYPE_NONE.
        return ((manager == null) || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Picks the share text in order. First comes the active service's now-playing text, skipped
     * when it is empty or the no-track message, followed by the current item's URI when that is
     * shareable. Next is text built from this playlist's current item. Last comes listening_to
     * with the theme title. For example, an active service showing "Station X" with an item that
     * has no shareable URI shares listening_to applied to "Station X".
     */
    private Intent createShareIntent() {
        String title = "";
        if ((audioService != null) && audioService.isActive()) {
            title = audioService.getNowPlayingText();
            if ((title == null) || (title.length() <= 0) || (title.equals(getString(R.string.no_track)))) {
                title = "";
            } else {
                title = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.hasShareableUri()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            title = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (title.length() == 0) {
            title = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, title);
        return intent;
    }

    /**
     * Puts an indeterminate progress view in place of the refresh item when the menu exists.
     * Otherwise it sets refreshSpinning so onCreateOptionsMenu shows the spinner once the item is
     * created.
     */
    @SuppressWarnings("deprecation")
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Always clears refreshSpinning, which also cancels a spinner that was requested before the
     * menu existed.
     */
    @SuppressWarnings("deprecation")
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshSpinning = false;
    }

    /**
     * Acts only when the service is playing this screen's playlist. With an active service it
     * copies the title (only when the title view was dropped), sets the seek bar maximum to the
     * duration, and shows the position or 0:00 when the position is -1. While playing, it also
     * schedules the one-second updater. An inactive service just shows 0:00. In both cases the
     * buttons follow isPlaying.
     */
    final void updateNowPlaying() {
        if (audioService != null) {
            if (isPlayingHere()) {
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
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        if (timeCurrentView != null) {
                            // Removing the updater before posting it keeps a single pending
                            // update, even when this method runs many times in a row.
                            timeCurrentView.removeCallbacks(positionUpdater);
                            timeCurrentView.postDelayed(positionUpdater, 1000);
                        }
                    }
                } else {
                    setCurrentTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Stops the blinking and makes the label visible, because the blinking may have left it
     * hidden.
     */
    void stopTimeBlinking() {
        if ((autoHideController != null) && (timeCurrentView != null)) {
            autoHideController.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void stopCacheRefresh() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    void startCacheRefresh() {
        // The new task gets this activity through its radio field before execute; the reference is
        // stored so stopCacheRefresh and onStop can cancel it.
        loadTask = new Radio41660CacheSyncTask();
        loadTask.radio = this;
        loadTask.execute();
    }

    /**
     * Publishes this playlist as the manager's current one and starts the SAVE action for the same
     * JSON file that loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.action.SAVE",
                                   null,
                                   this,
                                   Radio41660_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41660_playlist.json");
        Radio41660_PlaylistManager.setCurrentPlaylist(playlist);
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

    /**
     * Play gives the service this playlist and starts it at the playlist's current index, or 0
     * without a playlist. Pause and stop only send their actions. Previous and next go through the
     * service when it plays this playlist; otherwise they just move this playlist's current index
     * and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.absolveUserInteraction();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    // The same player type value, 3, is sent with the bind intent in onStart.
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41660");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                if (isPlayingHere()) {
                    startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingHere()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles between sequential and shuffle based on the persisted mode, so the
                // toggle follows getPlaylistMode rather than the service's current mode.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Cycles off, then one track, then all tracks, then off again; with no playlist
                // the cycle starts as if the mode were off.
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF : {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ALL_TRACKS : {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    case ONE_TRACK : {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    default : {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The item id holds the row's list position, set in onCreateContextMenu, and is shifted by
     * listOffset into a playlist index. An id of -1 and any unknown group are passed to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		int group = item.getGroupId();
		int index = item.getItemId();
		boolean handled = true;
		if (index != -1) {
			index += listOffset;
			switch (group) {
				case MENU_GROUP_RINGTONE : {
					if (ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case MENU_GROUP_NOTIFICATION_SOUND : {
					if (notificationEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case MENU_GROUP_ALARM_SOUND : {
					if (alarmEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				// Stores the item and opens the progress dialog; onPrepareDialog then starts the
				// metadata fetch for pendingItem.
				case MENU_GROUP_TRACK_INFO : {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							pendingItem = audioItem;
							showDialog(DIALOG_REMOTE_TRACK_INFO);
						}
					}
					break;
				}
				case MENU_GROUP_SHARE : {
					if (shareEnabled) {
						String title = "";
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								title = buildNowPlayingText(audioItem);
								// buildNowPlayingText returns empty text for an item with neither
								// a title nor a URI, and the theme title is shared instead.
								if (title.length() == 0) {
									title = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeIndex));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, title);
							} else {
								Toast.makeText(this, getString(R.string.error_could_not_get_selected_item), Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				}
				// Acts only on downloadable items that are not live streams. With the cache
				// service bound it calls download directly; otherwise it starts AudioCacheService
				// with a DOWNLOAD intent and AUTOPLAY set to true.
				case MENU_GROUP_PLAY_AFTER_CACHE : {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD",
														   null,
														   getApplicationContext(),
														   AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
								startService(intent);
							}
							AnalyticsHelper.sendEvent("Radio", "Play", "Radio41660");
						}
					}
					break;
				}
				// Same checks and fallback as the entry above, with AUTOPLAY set to false.
				case MENU_GROUP_CACHE_ONLY : {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD",
														   null,
														   getApplicationContext(),
														   AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				}
				case MENU_GROUP_CLEAR_FROM_CACHE : {
					// Does nothing unless both the playlist and the cache service are present.
					if ((playlist != null) && (cacheService != null)) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				}
				// Deletes through the bound cache service, or sends a DELETE intent to
				// AudioCacheService when it is not bound.
				case MENU_GROUP_FORCE_DELETE_CACHE : {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.deleteCachedFile(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE",
														   null,
														   getApplicationContext(),
														   AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				// Both play groups call playTrack in the same way and log the same event.
				case MENU_GROUP_PLAY : {
					playTrack(index);
					AnalyticsHelper.sendEvent("Radio", "Play", "Radio41660");
					break;
				}
				case MENU_GROUP_PLAY_CACHED : {
					playTrack(index);
					AnalyticsHelper.sendEvent("Radio", "Play", "Radio41660");
					break;
				}
				case MENU_GROUP_PAUSE : {
					// Pause and stop act only when the chosen row is the current track of the
					// playlist the service is playing; any other row is ignored.
					if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
						audioService.absolveUserInteraction();
						audioService.doubtUserInteraction(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				}
				case MENU_GROUP_STOP : {
					if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
						audioService.absolveUserInteraction();
						audioService.doubtUserInteraction(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				}
				case MENU_GROUP_FORCE_CACHE : {
					// For the track now playing, the player is released before the entry is queued
					// with CacheState.QUEUED. Other tracks are queued only when the cache service
					// is bound. The rows are redrawn whenever changed is set.
					boolean changed = false;
					if ((audioService != null) && (playlist != null)) {
						if ((playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
							audioService.absolveUserInteraction();
							audioService.doubtUserInteraction(false);
							audioService.releasePlayer();
							if (cacheService != null) {
								cacheService.putItem(playlist.getEntry(index), 0, CacheState.QUEUED);
							}
							changed = true;
						} else if (cacheService != null) {
							cacheService.putItem(playlist.getEntry(index), 0, CacheState.QUEUED);
							changed = true;
						}
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				}
				default : {
					// Unknown groups return the superclass result at once, skipping the handled
					// value.
					return super.onContextItemSelected(item);
				}
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Inflates the radio control bar into the placeholder stub and greys its title text; if
        // inflation returns nothing, the stub is hidden.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View inflated = controlsStub.inflate();
            if (inflated == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        trackTitleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // The buttons are cached here so updatePlayPauseButtons finds them; play, pause and stop
        // get this activity as their click listener.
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
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getDefaultTheme((Context) this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ThemeHelper.setupHomeButton(bar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, bar, themeIndex);
        }
        ListView list = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(list);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage,
                            getResources(),
                            R.drawable.radio41660_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean trackInfoPending = false;
        // Restores the dialog, title and refresh state. A showing dialog, or an item whose info
        // was being fetched, counts as pending track info, which forces a fresh playlist load
        // below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            pendingItem = savedInstanceState.getParcelable(PENDING_TRACK);
            trackInfoPending = showingTrackInfo || (pendingItem != null);
            trackTitle = savedInstanceState.getString(TRACK_TITLE);
            trackAlbum = savedInstanceState.getString(TRACK_ALBUM);
            trackArtist = savedInstanceState.getString(TRACK_ARTIST);
            trackYear = savedInstanceState.getString(TRACK_YEAR);
            trackShoutcast = savedInstanceState.getString(TRACK_SHOUTCAST);
            trackDescription = savedInstanceState.getString(TRACK_DESCRIPTION);
            infoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshSpinning = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        needsListRefresh = false;
        // When the manager is not busy loading: with expandable storage, the saved playlist is
        // loaded and the refresh action is enabled. The maximum age is 0 while track info is
        // pending and one day otherwise. Without expandable storage, the playlist is built at once
        // from the bundled resource arrays and shown.
        if (!Radio41660_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41660_track_types, R.array.Radio41660_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist((showingTrackInfo || trackInfoPending) ? 0 : DAY);
            } else {
                playlist = new PlaylistBuilder(this).setBaseFolder("Radio41660/radio_playlist_300122_315366_41660")
                                                    .setTrackResources(this,
                                                       R.array.Radio41660_track_files,
                                                       R.array.Radio41660_track_titles,
                                                       R.array.Radio41660_track_descriptions,
                                                       R.array.Radio41660_track_types)
                                                    .setExpandMode(ExpandMode.AUTOMATIC)
                                                    .setPlaylistMode(getPlaylistMode())
                                                    .setRepeatMode(RepeatMode.OFF)
                                                    .setOwnerClass(getClass().getName())
                                                    .build();
                updateListAdapter(list);
            }
        } else {
            // While the manager is loading, only a fresh start recomputes the refresh flags, since
            // a recreated activity already restored them from the bundle. An expansion in progress
            // shows the spinner again.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41660_track_types, R.array.Radio41660_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio41660_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.onCreate(this);
        AppStarter.start(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            screenRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// menuInfo is cast to the adapter variant, so this menu must only be registered on an
		// AdapterView, as onCreate does for the list.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Entries are added only for a valid playlist index. Each entry's id is the raw list
		// position, which onContextItemSelected shifts by listOffset again.
		int position = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs isTelephonyUnavailable to be true.
			if (ringtoneEnabled && isTelephonyUnavailable()) {
				menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENU_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
		switch (id) {
			case DIALOG_ABOUT : {
				dialog = AboutDialog.createDialog(this);
				break;
			}
			case DIALOG_TRACK_INFO : {
				// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
														.setView(trackInfoView)
														.setPositiveButton(android.R.string.ok, new Radio41660ClickListener(this))
														.setOnCancelListener(new Radio41660CancelListener(this))
														.create();
				break;
			}
			case DIALOG_REMOTE_TRACK_INFO : {
				// An indeterminate progress dialog; its cancel listener receives this activity.
				ProgressDialog loadingDialog = new ProgressDialog(this);
				dialog = loadingDialog;
				loadingDialog.setMessage(getString(R.string.getting_track_info));
				loadingDialog.setIndeterminate(true);
				loadingDialog.setOnCancelListener(new Radio41660MetadataCancelListener(this));
				break;
			}
			default : {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // Without shareMenuEnabled the share item is removed. With it, the item's provider gets
        // the intent built by createShareIntent when the menu is created.
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ThemeHelper.inflateCommonMenu(inflater, menu);
        // The refresh item is kept only when needRefreshAction is set, and a spinner requested
        // earlier is shown now that the item exists. Otherwise refreshMenuItem is set to null so
        // showRefreshProgress only records the request.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        // Cancels a running metadata task and drops the service and background image references;
        // the binding and receivers are released earlier, in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Tapping a row plays it; a negative index, which is only possible with a negative offset,
        // is ignored.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
            AnalyticsHelper.sendEvent("Radio", "Play", "Radio41660");
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When handled is false, the item goes to ThemeHelper and then to the superclass. The
        // shuffle items always pass on after changing the mode; the repeat items pass on only when
        // there is no playlist.
        boolean handled = true;
		switch (item.getItemId()) {
			case R.id.stop : {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			}
			case R.id.refresh : {
				// Saves the scroll position first, so updateListAdapter restores it when the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				AnalyticsHelper.sendEvent("Radio", "Refresh", "Radio41660");
				AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);
				break;
			}
			case R.id.share : {
				Intent intent = createShareIntent();
				startActivity(intent);
				break;
			}
			case R.id.shuffle_mode_on : {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			}
			case R.id.shuffle_mode_off : {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			}
			case R.id.repeat_mode_off : {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				} else {
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_single : {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_all : {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					handled = false;
				}
				break;
			}
			case R.id.goto_current_track : {
				// Always reports that there is no current track; this screen does not scroll to
				// one.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			}
			default : {
				handled = false;
				break;
			}
		}
		return handled ? true : (ThemeHelper.handleMenuItem(this, item) ? true : super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        // The scroll position and player state are saved on every pause. retainingConfig returns
        // to false here after onRetainNonConfigurationInstance set it.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Runs each time a managed dialog is shown. For track info, each optional field (artist,
        // album, year, stream info, description) shows its heading, separator and text only when
        // non-empty, and hides all three otherwise.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // A missing title falls back to the track_has_no_title string instead of
                    // hiding the row.
                    if ((trackTitle != null) && (trackTitle.length() > 0)) {
                        titleView.setText(trackTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackArtist != null) && (trackArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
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
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackAlbum != null) && (trackAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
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
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackYear != null) && (trackYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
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
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackShoutcast != null) && (trackShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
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
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackDescription != null) && (trackDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // The scroll view gets a task built with this activity and the view,
                            // posted to the view's queue instead of running inline.
                            scroller.post(new Radio41660ScrollTask(this, scroller));
                        }
                    }
                } else {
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
        } else if (id == DIALOG_REMOTE_TRACK_INFO) {
            // Live streams use RemoteTrackInfoTask on the URI. Bundled assets are opened as a file
            // descriptor at folder/uri, or at the URI alone when there is no folder. Other items
            // use InfoLoadTask. Each task is kept in trackInfoTask so onDestroy can cancel it.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    pendingItem = item;
                    Radio41660TrackInfoListener metadataListener = new Radio41660TrackInfoListener(this, item);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(metadataListener);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    pendingItem = item;
                    Radio41660TrackInfoCallback metadataCallback = new Radio41660TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        ExtractMetadataTask task = new ExtractMetadataTask(metadataCallback);
                        trackInfoTask = task;
                        try {
                            String fromUri = item.getUri();
                            String path = (playlist != null) ? playlist.getFolder() : null;
                            String assetPath = ((path != null) && !"".equals(path)) ? path + "/" + fromUri : fromUri;
                            task.execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            // When the asset cannot be opened, the task and pending item are
                            // cleared and an error task for the item is posted.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                Radio41660TrackInfoErrorTask errorTask = new Radio41660TrackInfoErrorTask(this, item);
                                handler.post(errorTask);
                            }
                        }
                    } else {
                        InfoLoadTask task = new InfoLoadTask(metadataCallback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item, a toast task is posted and the error is reported to
                // analytics.
                if (handler != null) {
                    Radio41660ToastTask task = new Radio41660ToastTask(this);
                    handler.post(task);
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
        // When the screen returns and storage is expandable, the manager's last status decides:
        // EXPANDED runs the expansion again, SAVED reloads with a one-day limit, and any other
        // status does nothing.
        if (playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus status = Radio41660_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DAY);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume applies it, after the playlist and adapter may
        // have been set up.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Cleared after use, so later resumes keep the user's current scroll position.
            getListView().onRestoreInstanceState(listState);
            this.listState = null;
        }
        AdManager.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set when the system keeps state across a configuration change; the next onPause clears
        // it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores everything onCreate restores. The info dialog's scroll offset is written only
        // while the dialog is showing; otherwise the key is absent and onCreate reads 0.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable(PENDING_TRACK, pendingItem);
        }
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View trackInfo = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfo != null) {
                infoScrollY = trackInfo.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, infoScrollY);
            }
        }
        outState.putString(TRACK_TITLE, trackTitle);
        outState.putString(TRACK_ALBUM, trackAlbum);
        outState.putString(TRACK_ARTIST, trackArtist);
        outState.putString(TRACK_YEAR, trackYear);
        outState.putString(TRACK_SHOUTCAST, trackShoutcast);
        outState.putString(TRACK_DESCRIPTION, trackDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshSpinning);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);
        ThemeHelper.updateActionBar(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlaybackMode(this);
        // Binds to AudioService only once; bindRequested blocks further binds until onStop clears
        // it.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app300122.audio.action.START",
                                       null,
                                       this,
                                       AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only if onStop removed it, so repeated starts
        // never register twice. Broadcasts sent while the activity is stopped are not received.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio41660$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio41660$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio41660$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
        	    registerReceiver(playlistReceiver, filter);
            }
        }
        // Runs after the receivers are registered; while the service is still unbound it does
        // nothing.
        updateNowPlaying();
        AnalyticsHelper.onActivityStart(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on every stop unless a save is already running.
        if (playlistExpandable && !Radio41660_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(positionUpdater);
        }
        // bindRequested counts too, because bindService has already been called even if the
        // connection has not completed.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            this.serviceBound =  false;
            bindRequested = false;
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
        // The cached views are dropped so the lazy lookups find them again after the next start.
        trackTitleView = null;
        seekBar = null;
        // Also clears refreshSpinning, so a spinner request still pending from before the menu
        // existed is dropped.
        hideRefreshProgress();
        AdManager.onStop(this);
        AnalyticsHelper.onActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
