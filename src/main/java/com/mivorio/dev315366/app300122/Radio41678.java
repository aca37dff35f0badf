/*
 * Shows a radio playlist as a list screen, plays it through a bound AudioService and keeps the
 * controls in step through three broadcast receivers that onStart registers and onStop
 * unregisters. The playlist is either built directly from the track resource arrays or, when
 * expandable storage exists, obtained from the playlist manager service through LOAD, EXPAND and
 * SAVE intents. The manager's static current playlist carries the object between them, and results
 * arrive as broadcasts. List clicks, control buttons and the context and options menus become
 * intents or calls to AudioService, AudioCacheService and SetRingtoneService, and shuffle and
 * repeat choices are stored in shared preferences. Track info dialogs are filled by background
 * tasks, and list position, dialog fields and status text are saved across pauses and recreation.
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
 * Package-private fields are read and written directly by the receiver classes, which hold a
 * reference to this activity.
 */
public class Radio41678 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 until onCreate replaces it with ThemeHelper's default theme; also supplies the title for
     * share fallback text.
     */
    int themeId;

    /**
     * Playback mode read again from podcast preferences on each onStart.
     */
    private PlaybackMode playerType;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; the receivers
     * compare it with the no-track string and it is saved as StatusText.
     */
    String statusText;

    /**
     * Created in the constructor on the thread building the activity; used to post track-info
     * error and unavailable notices.
     */
    private final Handler handler;
    /**
     * Connection passed to every bindService and unbindService call for the audio service.
     */
    private ServiceConnection serviceConnection;
    private ServiceConnection altServiceConnection;
    private Radio41678$AudioServiceReceiver audioServiceReceiver;
    private Radio41678$SetRingtoneReceiver ringtoneReceiver;
    private Radio41678$PlaylistManagerReceiver playlistReceiver;

    /**
     * Display rotation read at the end of onCreate; stays -1 when no default display is returned.
     */
    private int displayRotation;

    /**
     * The activity's playlist. It can be a different object from the service's playlist, so
     * identity is compared with isSamePlaylist and mode changes are applied to both.
     */
    Playlist playlist;

    /**
     * Background cache sync started by startCacheSyncTask; cancelled and cleared in onStop.
     */
    private Radio41678CacheSyncTask loadTask;

    AudioCacheService audioCacheService;
    /**
     * Bound audio service or null; cleared in onDestroy and checked for null before calls.
     */
    AudioService audioService;

    /**
     * One Toast reused by showToast, so a new message replaces the text of the current toast
     * instead of queueing another.
     */
    private Toast toast;

    boolean serviceBound;
    boolean serviceReady;
    /**
     * Set when bindService is called, before the connection reports back, so onStart does not bind
     * twice and onStop also unbinds a pending bind.
     */
    private boolean bindRequested;
    boolean cacheServiceBound;
    boolean unusedFlag;

    /**
     * Enables the share entry in the list context menu; true from construction.
     */
    private boolean shareAllowed;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * Decides whether the options menu keeps the share action; false from construction.
     */
    private boolean shareEnabled;
    /**
     * These three gate the ringtone, notification and alarm context menu entries and their
     * handlers; all start false.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    /**
     * Added to list and menu positions to turn them into playlist indices.
     */
    private int listOffset;
    /**
     * Refresh menu item, or null when the menu is not yet built or has no refresh action; its
     * action view shows the indeterminate progress.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when progress was requested before refreshMenuItem existed; onCreateOptionsMenu then
     * shows the progress.
     */
    private boolean progressOnReady;
    /**
     * Keeps the refresh action in the options menu; set when the playlist is expandable and saved
     * across recreation.
     */
    private boolean needRefreshAction;
    /**
     * When set, the next refreshList with a playlist and a bound service may start track 0;
     * onCreate clears it.
     */
    boolean refreshPending;

    /**
     * State of the track info dialog (id 2): whether it is showing, its scroll offset and the
     * field texts, all saved in onSaveInstanceState and restored in onCreate.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Content view of dialog 2, inflated in onCreateDialog and filled by onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Running track info lookup; cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Item whose info dialog 3 looks up; saved as GettingTrackInfo and restored in onCreate.
     */
    AudioItem pendingTrackItem;
    /**
     * Posted on currentTimeView one second after refreshPlaybackUi while playing; removed in
     * onStop.
     */
    Runnable positionUpdater;

    /**
     * True when playlist storage is expandable. It decides between loading through the manager and
     * building from resources, and whether onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    AudioCache playlistLoader;

    /**
     * Background image view; its drawables are dropped in onDestroy.
     */
    private ImageView backgroundImage;

    private static HomeUpChecker homeUpChecker;
    private static boolean defaultEnabled;
    /**
     * List scroll state from onRestoreInstanceState, applied and cleared in onResume after the
     * list exists.
     */
    private Parcelable listState;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * Blinks the time display while playback is paused; the receivers start and stop it.
     */
    ProgressTicker loadingAnimator;

    static {
        homeUpChecker = new HomeUpChecker();
        defaultEnabled = true;
    }

    /**
     * Fields that onCreate and onStart depend on are set here: the Handler takes the constructing
     * thread's looper, and the connections, blink ticker and position updater each receive this
     * activity.
     */
    public Radio41678() {
        handler = new Handler();
        this.themeId = -1;
        this.playerType = PlaybackMode.STREAM;
        this.shareAllowed = true;
        this.displayRotation = -1;
        this.serviceConnection = new Radio41678PlayerConnection(this);
        this.altServiceConnection = new SecondaryCacheConnection(this);
        this.toast = null;
        this.serviceReady = false;
        this.serviceBound = false;
        this.bindRequested = false;
        this.ringtoneAllowed = false;
        this.notificationAllowed = false;
        this.alarmAllowed = false;
        this.shareEnabled = false;
        this.loadingAnimator = new ProgressTicker(new Radio41678BlinkIndicatorTask(this));
        this.positionUpdater = new Radio41678PlaybackProgressTask(this);
    }

    /**
     * Builds the "listening to" text for an item. With title "Song", album "A" and artist "B" the
     * text is "Song (A, B)". If the item's URL is displayed, a space and the URL follow. A null
     * item gives an empty string.
     */
    private String describeItem(final AudioItem audioItem) {
        String album = "";
        String artist;
        String year;
        String label;
        String text = "";
        if (audioItem != null) {
            text = audioItem.getTitle();
            // With no title the URI alone is used, with no album, artist, year or URL added; an
            // item with neither title nor URI gives empty text.
            if (text == null || text.length() <= 0) {
                text = audioItem.getUri();
                if (text != null && text.length() > 0) {
                    text = audioItem.getUri();
                }
                else {
                    text = "";
                }
            }
            else {
                album = audioItem.getAlbum();
                artist = audioItem.getTrackArtist();
                year = audioItem.getYear();
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                label = text;
                // Example: title Song, artist B and year Y with no album give Song (B, Y); with
                // none of the three the title stands alone.
                if (hasAlbum || hasArtist || hasYear) {
                    label = text + " (";
                    if (hasAlbum) {
                        label += album;
                        if (hasArtist) {
                            label = label + ", " + artist;
                        }
                        if (hasYear) {
                            label = label + ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        label += artist;
                        if (hasYear) {
                            label = label + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        label += year;
                    }
                    label += ")";
                }
                text = label;
                // Only items with a shareable URI get a space and the URI appended.
                if (audioItem.hasShareableUri()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    text = label + audioItem.getUri();
                }
            }
        }
        // Empty text stays empty instead of being wrapped in listening_to, so callers can detect
        // it and use a fallback.
        return text.length() > 0 ? this.getString(R.string.listening_to, text) : "";
    }

    /**
     * Asks SetRingtoneService to install playlist item n as sound type n2 (1, 2 or 4, as named by
     * getSoundTypeName). Checks run in order: external storage mounted, playlist present, valid
     * index, not a live stream, and a phone service for type 1. The first failure shows a toast,
     * and the outcome arrives as a broadcast to SetRingtoneReceiver.
     */
    private void setRingtone(final int n, final int n2) {
        final String externalStorageState = Environment.getExternalStorageState();
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(externalStorageState)) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(n)) {
                    item = this.playlist.getItem(n);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        // A type other than 1, 2 or 4 makes getSoundTypeName throw while this
                        // message is built.
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(n2)), Toast.LENGTH_LONG).show();
                    }
                    else if (!this.hasPhoneService() && n2 == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE", n2);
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
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(n2)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests a LOAD of the saved playlist file from the playlist manager. n is the maximum age
     * in milliseconds: 0 from onCreate when track info was being shown, 86400000 (24 hours)
     * otherwise. PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * broadcasts.
     */
    private void loadPlaylist(final long n) {
        final Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.action.LOAD", null, this, Radio41678_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41678_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", n);
        this.startService(intent);
    }

    /**
     * Shows the activity's playlist in the list: the first call creates the PlaylistAdapter, and
     * later calls swap the playlist into it. A null listView does nothing.
     */
    void refreshList(final ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio41678));
            }
            else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            // Restores the position saveListPosition stored: listIndex is the first visible row
            // and listTop its pixel offset, both 0 when never saved.
            final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                this.getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
            }
            // refreshPending is cleared only once a playlist and a bound service both exist, so a
            // list refresh before binding keeps the request.
            if (this.refreshPending && this.playlist != null && this.audioService != null) {
                final boolean containsPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Example: when the service is idle, or stopped on another playlist, track 0
                // plays; when it is stopped on this playlist, it is left stopped.
                if (this.audioService.isIdle() || (this.audioService.isStopped() && !containsPlaylist)) {
                    this.playTrack(0);
                }
                this.refreshPending = false;
            }
        }
    }

    /**
     * Applies the mode to both playlist objects, since they can differ, then stores its name as
     * PLAYLIST_MODE, which getPlaylistMode reads first. A null or empty message shows no toast.
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, final String s) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist playlist;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }
        else {
            playlist = null;
        }
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so the stored mode is in place before this method
                // returns.
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }

    /**
     * Sets repeat mode on the service and the activity's playlist and stores it as REPEAT_MODE;
     * PlaylistManagerReceiver sets OFF again on playlists delivered by the manager.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String s) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }

    private void showToast(final String s) {
        if (s != null && s.length() > 0) {
            // Created once with empty text; later calls only change the text and show it again.
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(s);
                this.toast.show();
            }
        }
    }

    /**
     * Of the two buttons, pause shows only when b is true and the service holds this playlist;
     * otherwise play shows. Example: the service is playing another playlist, so b2 is false and
     * play shows. Visibility 8 is GONE and 0 is VISIBLE.
     */
    void updatePlayPauseButtons(final boolean b) {
        final boolean b2 = b && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (b2) {
                this.playButton.setVisibility(8);
            }
            else {
                this.playButton.setVisibility(0);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (b2) {
                this.pauseButton.setVisibility(0);
            }
            else {
                this.pauseButton.setVisibility(8);
            }
        }
    }

    /**
     * True only when the cache service is bound, url is non-empty, and the file at the service's
     * local path for url exists.
     */
    boolean isCached(final String url) {
        return this.audioCacheService != null && url != null && url.length() > 0 && new File(this.audioCacheService.getLocalPath(url)).exists();
    }

    /**
     * Hands playlist to the bound service while keeping the service's current track. If the
     * service's playlist is neither the activity's current one nor the same playlist as the new
     * one, the method returns without changing the service. For the same playlist, the current
     * index is taken over or found again by item and then by URI. Example: the service plays URI X
     * and the new playlist has X at index 5, so index 5 becomes current. A null service or
     * playlist does nothing.
     */
    static void applyPlaylist(final Radio41678 radio41678, final Playlist playlist) {
        if (radio41678.audioService != null && playlist != null) {
            final Playlist playlist2 = radio41678.audioService.getPlaylist();
            if (playlist2 != null) {
                Playlist.synchronizeState();
                if (!playlist2.sameAs(radio41678.playlist)) {
                    if (!playlist2.isSamePlaylist(playlist)) {
                        return;
                    }
                    int n = playlist2.getCurrentIndex();
                    if (n == -1 || !AudioItem.isSameItem(playlist2.getItem(n), radio41678.audioService.getCurrentItem())) {
                        final AudioItem currentItem = radio41678.audioService.getCurrentItem();
                        if (currentItem != null) {
                            n = playlist.indexOf(currentItem);
                            if (n == -1) {
                                n = playlist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            n = -1;
                        }
                    }
                    if (playlist.isValidIndex(n)) {
                        playlist.setCurrentIndex(n);
                    }
                }
                playlist.setPlaybackState(radio41678.audioService.getState());
            }
            // Also reached when the service has no playlist yet; then no index or state is copied.
            radio41678.audioService.setPlaylist(playlist);
            radio41678.audioService.absolveUserInteraction();
        }
    }

    /**
     * Plays playlist index currentIndex: the index is set on the playlist before the service
     * receives it, then a play intent with TRACK_INDEX is started. The list adapter must already
     * be set when this is called.
     */
    void playTrack(final int currentIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(currentIndex);
        }
        if (this.getListAdapter().getItem(currentIndex) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.absolveUserInteraction();
            this.audioService.doubtUserInteraction(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", currentIndex);
            this.startService(intent);
            // Clearing the title view makes refreshPlaybackUi look it up and take the title from
            // the service again.
            this.trackTitleView = null;
            // When not yet bound, the play intent is also used for binding, and bindRequested
            // keeps onStart from binding again.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
            }
            else {
                this.refreshPlaybackUi();
            }
        }
    }

    /**
     * The view is looked up on first use; without it the text is dropped.
     */
    void setCurrentTimeText(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Maps sound types 1, 2 and 4, the values setRingtone and the context menu use, to their
     * display names; any other type throws IllegalArgumentException.
     */
    private String getSoundTypeName(final int n) {
        switch (n) {
            case 1: {
                return this.getString(R.string.ringtone);
            }
            case 2: {
                return this.getString(R.string.notification_sound);
            }
            case 4: {
                return this.getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + n);
            }
        }
    }

    /**
     * The text is stored before the view is looked up, so it stays in statusText for instance
     * state even when the view is missing.
     */
    void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }

    /**
     * Builds a new playlist with no track resources, publishes it as the manager's current
     * playlist, and sends EXPAND with the track resource arrays and SAVE_AFTER_EXPANDING. Refresh
     * progress then shows until PlaylistManagerReceiver hides it. If the builder returns null, a
     * toast shows and the existing playlist is displayed again.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio41678_PlaylistManager.class);
        final Playlist build = new PlaylistBuilder(this).setBaseFolder("Radio41678/radio_playlist_300122_315366_41678").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
        if (build != null) {
            // The current playlist is published before startService because the intent itself
            // carries only resource ids, a file name and a flag.
            Radio41678_PlaylistManager.setCurrentPlaylist(build);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", R.array.Radio41678_track_files);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio41678_track_titles);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio41678_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio41678_track_types);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41678_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }
    }

    /**
     * Precedence: the stored PLAYLIST_MODE, then the activity's playlist, then the service, then
     * SEQUENTIAL. Example: nothing stored, no playlist and a bound service in SHUFFLE give
     * SHUFFLE. A stored name that is not a PlaylistMode makes valueOf throw.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = this.getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        final PlaylistMode preferenceMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        PlaylistMode playlistMode;
        if ((playlistMode = preferenceMode) == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            }
            else if (this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its top offset for refreshList to restore, plus the
     * playlist's player state and current index when a playlist exists. An empty list gives a top
     * of 0.
     */
    private void saveListPosition() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View firstChild = this.getListView().getChildAt(0);
        final int top = firstChild == null ? 0 : firstChild.getTop();
        final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * True only when the service is bound and its playlist is this activity's playlist. Most
     * playback UI and broadcast handling is gated on this.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE; a missing TelephonyManager counts as
     * having phone service.
     */
    private boolean hasPhoneService() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Builds plain-text share text in three tiers. An active service gives its now-playing text,
     * unless it is the no-track string, plus a shareable URI; otherwise the playlist's current
     * item is described; if that still yields nothing, listening_to wraps the theme title.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (this.audioService != null && this.audioService.isActive()) {
            final String trackName = this.audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(this.getString(R.string.no_track))) {
                shareText = this.getString(R.string.listening_to, trackName);
            }
            final AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.hasShareableUri()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText += currentItem.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            shareText = this.describeItem(this.playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = this.getString(R.string.listening_to, ThemeHelper.getTitle(this, this.themeId));
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * Shows the indeterminate progress in the refresh action, or keeps the request in
     * progressOnReady until onCreateOptionsMenu creates the item.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressOnReady = false;
        }
        else {
            this.progressOnReady = true;
        }
    }

    /**
     * Also clears a pending request, so a menu built later shows no progress.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressOnReady = false;
    }

    /**
     * Pulls state from the service instead of waiting for broadcasts, and does nothing unless the
     * service holds this playlist. For an active service it sets the seek bar range to the
     * duration and the time text from the position.
     */
    final void refreshPlaybackUi() {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            if (this.audioService.isActive()) {
                // The title is taken from the service only after playTrack or onStop has cleared
                // the title view reference.
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                if (this.seekBar == null) {
                    this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
                }
                if (this.seekBar != null) {
                    this.seekBar.setMax(this.audioService.getDuration());
                }
                final int position = this.audioService.getPosition();
                // A position of -1 shows 0:00.
                if (position != -1) {
                    this.setCurrentTimeText(TimeFormatter.format(position));
                }
                else {
                    this.setCurrentTimeText("0:00");
                }
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    // The pending update is removed before posting, so repeated calls keep a
                    // single queued updater, run 1000 ms later.
                    this.currentTimeView.removeCallbacks(this.positionUpdater);
                    this.currentTimeView.postDelayed(this.positionUpdater, 1000L);
                }
            }
            else {
                this.setCurrentTimeText("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * cancel(true) interrupts the task if it is running; the field keeps the task.
     */
    void cancelCacheSyncTask() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
    }

    /**
     * owner is set before execute so the task has its activity when it starts.
     */
    void startCacheSyncTask() {
        this.loadTask = new Radio41678CacheSyncTask();
        this.loadTask.owner = this;
        this.loadTask.execute();
    }

    /**
     * The manager receives the playlist through its static current playlist, which is set before
     * startService because the SAVE intent carries only the file name.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.action.SAVE", null, this, Radio41678_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41678_playlist.json");
        Radio41678_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    @Override
    protected void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
    }

    @Override
    public void onBackPressed() {
        // AdManager sees the back press before the activity handles it.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play, pause and stop go to the service as intents. Previous and
     * next move playback when the service holds this playlist; otherwise they only move the
     * activity's playlist cursor and redraw the list.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // The service gets the activity's playlist first so TRACK_INDEX refers to it;
                    // without a playlist, index 0 is sent.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.absolveUserInteraction();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int currentIndex;
                    if (this.playlist != null) {
                        currentIndex = this.playlist.getCurrentIndex();
                    }
                    else {
                        currentIndex = 0;
                    }
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", currentIndex);
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41678");
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.previous();
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.next(AdvanceMode.MANUAL);
                    final BaseAdapter baseAdapter2 = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // The toggle reads getPlaylistMode, so a stored preference decides the current
                // state.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF; without a playlist the
                // cycle starts from OFF.
                final RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The item id is the adapter position given in onCreateContextMenu, and listOffset turns it
     * into a playlist index; the group id selects the action. Groups 1 to 3 set sound types 1, 2
     * and 4, 4 shares, and 6 opens track info. Groups 11 and 12 download with and without
     * autoplay, 13 cancels, 14 and 15 play, 16 and 17 pause and stop, 18 releases and resets
     * priority, and 19 deletes the cached file. Handled groups return true even when their checks
     * stop the action.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        // An item id of -1 goes to the superclass.
        if (itemId != -1) {
            final int n = itemId + this.listOffset;
            switch (menuItem.getGroupId()) {
                default: {
                    return super.onContextItemSelected(menuItem);
                }
                case 1: {
                    if (this.ringtoneAllowed) {
                        this.setRingtone(n, 1);
                    }
                    break;
                }
                case 2: {
                    if (this.notificationAllowed) {
                        this.setRingtone(n, 2);
                    }
                    break;
                }
                case 3: {
                    if (this.alarmAllowed) {
                        this.setRingtone(n, 4);
                    }
                    break;
                }
                case 4: {
                    if (this.shareAllowed) {
                        Intent shareIntent = null;
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(n);
                            if (item != null) {
                                String s = this.describeItem(item);
                                if (s.length() == 0) {
                                    s = this.getString(R.string.listening_to, ThemeHelper.getTitle(this, this.themeId));
                                }
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", s);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case 6: {
                    if (this.playlist != null) {
                        final AudioItem item2 = this.playlist.getItem(n);
                        if (item2 != null) {
                            item2.getType().isLiveStream();
                            this.pendingTrackItem = item2;
                            // Dialog 3 is a progress dialog; onPrepareDialog reads
                            // pendingTrackItem to start the lookup.
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem item3 = this.playlist.getItem(n);
                        if (item3 != null && item3.isDownloadable() && !item3.getType().isLiveStream()) {
                            // With the cache service bound, download is called directly; otherwise
                            // a DOWNLOAD intent with AUTOPLAY true starts the service.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item3.getUri(), false, true);
                            }
                            else {
                                final Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", item3.getUri());
                                intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                            AnalyticsHelper.sendEvent("Radio", "Play", "Radio41678");
                        }
                    }
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem item4 = this.playlist.getItem(n);
                        if (item4 != null && item4.isDownloadable() && !item4.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item4.getUri(), false, false);
                                // The break skips the intent fallback once the bound service has
                                // taken the request.
                                break;
                            }
                            final Intent intent2 = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", item4.getUri());
                            intent2.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
                            this.startService(intent2);
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancelling a download needs the bound cache service. Unlike the download
                    // groups, there is no intent fallback.
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem item5 = this.playlist.getItem(n);
                        if (item5 != null) {
                            this.audioCacheService.cancelDownload(item5.getUri());
                        }
                    }
                    break;
                }
                case 14: {
                    this.playTrack(n);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41678");
                    break;
                }
                // Same handling as group 14.
                case 15: {
                    this.playTrack(n);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41678");
                    break;
                }
                case 16: {
                    // Pause and stop apply only when the service holds this playlist and n is its
                    // current track.
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                        this.audioService.absolveUserInteraction();
                        this.audioService.doubtUserInteraction(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                        this.audioService.absolveUserInteraction();
                        this.audioService.doubtUserInteraction(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        // b records whether anything changed, so the list is redrawn only then.
                        boolean b = false;
                        // For the current track, the player is released first, then the cache
                        // priority is set to 0 if the cache service is bound. For any other track
                        // only the priority changes, and only with a bound cache service.
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                            this.audioService.absolveUserInteraction();
                            this.audioService.doubtUserInteraction(false);
                            this.audioService.releasePlayer();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setPriority(this.playlist.getEntry(n), 0);
                            }
                            b = true;
                        }
                        else if (this.audioCacheService != null) {
                            this.audioCacheService.setPriority(this.playlist.getEntry(n), 0);
                            b = true;
                        }
                        if (b) {
                            final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem item6 = this.playlist.getItem(n);
                        if (item6 != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(item6.getUri());
                                break;
                            }
                            final Intent intent3 = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", item6.getUri());
                            this.startService(intent3);
                        }
                    }
                    break;
                }
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Builds the screen, restores saved state, then chooses how the playlist arrives. When the
     * manager is idle, an expandable playlist is loaded through it, and a fixed one is built from
     * the resource arrays and shown at once. When the manager is busy, this activity waits for its
     * broadcasts.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        // Set when a track info lookup was in progress at save time; it lowers the load age to 0.
        boolean trackInfoDialog = false;
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id given in their own layout.
            viewStub.setInflatedId(-1);
            final View inflate = viewStub.inflate();
            if (inflate == null) {
                viewStub.setVisibility(8);
            }
            else {
                final TextView textView = (TextView)inflate.findViewById(R.id.track_title);
                if (textView != null) {
                    // Color.parseColor throws IllegalArgumentException on a bad string; the title
                    // then keeps its layout colour.
                    try {
                        textView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {}
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        AnalyticsHelper.initialize(this);
        if (this.themeId == -1) {
            this.themeId = ThemeHelper.getDefaultTheme(this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ThemeHelper.setupHomeButton(supportActionBar, false, Radio41678.homeUpChecker.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, supportActionBar, this.themeId);
        }
        final ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.radio41678_background_image);
        }
        final View viewById = this.findViewById(R.id.background_frosting);
        if (viewById != null) {
            viewById.setBackgroundColor(2134061875);
        }
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (this.pendingTrackItem != null) {
                trackInfoDialog = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            // The restored title is shown at once, before any service broadcast.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.progressOnReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        this.refreshPending = false;
        if (!Radio41678_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41678_track_types, R.array.Radio41678_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long n;
                // A maximum age of 0 is used when track info was open or being fetched, and
                // 86400000 ms (24 hours) otherwise.
                if (this.showingTrackInfo || trackInfoDialog) {
                    n = 0L;
                }
                else {
                    n = 86400000L;
                }
                this.loadPlaylist(n);
            }
            else {
                // Fixed playlist: built from the four resource arrays with the stored playlist
                // mode and repeat off, then shown directly.
                this.playlist = new PlaylistBuilder(this).setBaseFolder("Radio41678/radio_playlist_300122_315366_41678").setTrackResources(this, R.array.Radio41678_track_files, R.array.Radio41678_track_titles, R.array.Radio41678_track_descriptions, R.array.Radio41678_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
                this.refreshList(listView);
            }
        }
        else {
            // With no saved state, expandability is recomputed while the manager is still loading
            // or expanding; with saved state the restored flags stand.
            if (bundle == null) {
                this.needRefreshAction = (this.playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41678_track_types, R.array.Radio41678_track_files));
            }
            // A running expansion shows the refresh progress now, and the manager's expand
            // broadcast hides it.
            if (Radio41678_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change music volume on this screen.
        this.setVolumeControlStream(3);
        AdManager.onCreate(this);
        AppStarter.start(this);
        final Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Builds the per-item menu. Each entry's id is the adapter position without listOffset, which
     * onContextItemSelected adds. Entries appear only for a valid index, track info only when the
     * item exists, and ringtone only with a phone service.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        final int n = adapterContextMenuInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(n)) {
            final AudioItem item = this.playlist.getItem(n);
            if (item != null) {
                contextMenu.setHeaderTitle(item.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && this.hasPhoneService()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids: 0 is the about dialog, 2 the track info dialog whose view is kept in
     * trackInfoView, and 3 the indeterminate progress shown while info is fetched; others go to
     * the superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int n) {
        switch (n) {
            default: {
                return super.onCreateDialog(n);
            }
            case 0: {
                return AboutDialog.createDialog(this);
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio41678DismissClickListener(this)).setOnCancelListener(new Radio41678CancelFlagListener(this)).create();
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio41678CancelTaskListener(this));
                return progressDialog;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // The share action gets its intent when the menu is built, from
                // createShareIntent's text at that moment.
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(this.createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        ThemeHelper.inflateCommonMenu(supportMenuInflater, menu);
        // The refresh item is kept only with needRefreshAction, and a progress request made
        // earlier is shown on it now.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressOnReady) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info lookup and drops the image drawables; the service is unbound in onStop, so
     * here only the reference is cleared.
     */
    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);
        super.onDestroy();
        final AudioService service = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * A click plays that row's playlist index; a negative index after adding listOffset is
     * ignored.
     */
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int n, final long n2) {
        final int n3 = n + this.listOffset;
        if (n3 >= 0) {
            this.playTrack(n3);
            AnalyticsHelper.sendEvent("Radio", "Play", "Radio41678");
        }
        super.onListItemClick(listView, view, n, n2);
    }

    /**
     * b marks items handled here; shuffle items leave it false, so ThemeHelper.handleMenuItem and
     * then the superclass also see them.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean b = false;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                b = true;
                break;
            }
            // Refresh saves the list position first so refreshList can restore it once the
            // expanded playlist arrives.
            case R.id.refresh: {
                this.saveListPosition();
                this.expandPlaylist();
                AnalyticsHelper.sendEvent("Radio", "Refresh", "Radio41678");
                AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);
                b = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                b = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                // Repeat items count as handled only when a playlist exists.
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    b = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    b = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    b = true;
                    break;
                }
                break;
            }
            case R.id.goto_current_track: {
                // This item only reports that there is no current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                b = true;
                break;
            }
        }
        if (b || ThemeHelper.handleMenuItem(this, menuItem)) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The list position is saved on every pause so refreshList can return to it after a reload.
     */
    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        this.saveListPosition();
        this.retainingConfig = false;
    }

    /**
     * Fills dialog 2 from the stored fields, starts the lookup for dialog 3, and refreshes the
     * analytics notice of dialog 0.
     */
    @Override
    protected void onPrepareDialog(final int n, final Dialog dialog) {
        super.onPrepareDialog(n, dialog);
        if (n == 2) {
            // Artist, album, year, shoutcast and description each show their heading, line and
            // text only when the value is non-empty; otherwise all three are set to GONE (8).
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    }
                    else {
                        textView.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
                final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (viewById != null) {
                        viewById.setVisibility(0);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(0);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoArtist);
                        textView2.setVisibility(0);
                    }
                }
                else {
                    if (viewById != null) {
                        viewById.setVisibility(8);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(8);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(8);
                    }
                }
                final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (viewById3 != null) {
                        viewById3.setVisibility(0);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(0);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.trackInfoAlbum);
                        textView3.setVisibility(0);
                    }
                }
                else {
                    if (viewById3 != null) {
                        viewById3.setVisibility(8);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(8);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(8);
                    }
                }
                final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (viewById5 != null) {
                        viewById5.setVisibility(0);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(0);
                    }
                    if (textView4 != null) {
                        textView4.setText(this.trackInfoYear);
                        textView4.setVisibility(0);
                    }
                }
                else {
                    if (viewById5 != null) {
                        viewById5.setVisibility(8);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(8);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(8);
                    }
                }
                final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (viewById7 != null) {
                        viewById7.setVisibility(0);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(0);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.trackInfoShoutcast);
                        textView5.setVisibility(0);
                    }
                }
                else {
                    if (viewById7 != null) {
                        viewById7.setVisibility(8);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(8);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(8);
                    }
                }
                final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (viewById9 != null) {
                        viewById9.setVisibility(0);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(0);
                    }
                    if (textView6 != null) {
                        textView6.setText(this.trackInfoDescription);
                        textView6.setVisibility(0);
                        final ScrollView viewById11 = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (viewById11 != null) {
                            // Scrolling is posted to the scroll view instead of run now.
                            viewById11.post(new Radio41678ScrollRunnable(this, viewById11));
                        }
                    }
                }
                else {
                    if (viewById9 != null) {
                        viewById9.setVisibility(8);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(8);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(8);
                    }
                }
            }
        }
        else if (n == 3) {
            final AudioItem pendingTrackItem = this.pendingTrackItem;
            if (pendingTrackItem != null) {
                // The lookup depends on the item: a live stream is queried by its URI through
                // RemoteTrackInfoTask, an asset is read from the app assets, and anything else is
                // loaded from its URI.
                if (pendingTrackItem.getType().isLiveStream()) {
                    this.pendingTrackItem = pendingTrackItem;
                    final RemoteTrackInfoTask trackInfoTask = new RemoteTrackInfoTask(new Radio41678TrackInfoStreamCallback(this, pendingTrackItem));
                    this.trackInfoTask = trackInfoTask;
                    trackInfoTask.execute(new String[] { pendingTrackItem.getUri() });
                }
                else {
                    this.pendingTrackItem = pendingTrackItem;
                    final Radio41678TrackInfoMetadataCallback trackInfoResultCallback = new Radio41678TrackInfoMetadataCallback(this, pendingTrackItem);
                    if (pendingTrackItem.isAsset()) {
                        final ExtractMetadataTask trackInfoTask2 = new ExtractMetadataTask(trackInfoResultCallback);
                        this.trackInfoTask = trackInfoTask2;
                        try {
                            final String url = pendingTrackItem.getUri();
                            final String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // Example: folder F and URI a.mp3 give F/a.mp3; a null or empty folder
                            // leaves the URI alone.
                            String assetPath = url;
                            if (folder != null) {
                                assetPath = url;
                                if (!"".equals(folder)) {
                                    assetPath = folder + "/" + url;
                                }
                            }
                            trackInfoTask2.execute(new AssetFileDescriptor[] { this.getAssets().openFd(assetPath) });
                        }
                        catch (IOException ex2) {
                            // A missing asset clears the task and item and posts the error notice
                            // through the handler.
                            ex2.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackItem = null;
                            if (this.handler != null) {
                                this.handler.post(new Radio41678TrackInfoErrorTask(this, pendingTrackItem));
                            }
                        }
                    }
                    else {
                        final InfoLoadTask trackInfoTask3 = new InfoLoadTask(trackInfoResultCallback);
                        this.trackInfoTask = trackInfoTask3;
                        trackInfoTask3.execute(new String[] { pendingTrackItem.getUri() });
                    }
                }
            }
            else {
                // No pending item: a toast is posted and the failure is tracked.
                if (this.handler != null) {
                    this.handler.post(new Radio41678TrackInfoUnavailableToast(this));
                }
                AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (n == 0) {
            AboutDialog.updateAnalyticsNotice(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only an expandable playlist is refreshed: EXPANDED status expands again, SAVED reloads with
     * a 24-hour maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.onRestart();
            final PlaylistStatus status = Radio41678_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The list state is only stored here; onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and cleared, so later resumes keep the user's scroll.
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        AdManager.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list scroll, track info dialog state, refresh flags and status text for onCreate and
     * onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.pendingTrackItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog shows; otherwise it
        // is not saved and onCreate restores 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                this.trackInfoScrollY = viewById.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressOnReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service unless it is bound or already binding, registers the three receivers
     * that onStop removes, then pulls the current state into the controls.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);
        ThemeHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlaybackMode(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            // PLAYER_TYPE 3 is also what the play button sends.
            final Intent intent = new Intent("com.mivorio.dev315366.app300122.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
        }
        // Receivers are created only when absent, so a second onStart without onStop registers
        // nothing twice.
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio41678$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio41678$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter();
            intentFilter3.addAction("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio41678$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, intentFilter3);
            }
        }
        this.refreshPlaybackUi();
        AnalyticsHelper.onActivityStart(this, "Radio");
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the sync task and position updates, unbinds, and unregisters the
     * receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio41678_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.removeCallbacks(this.positionUpdater);
        }
        // bindRequested covers a bind still pending, so that bind is undone too.
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Clearing these references makes the next title and seek bar updates look the views up
        // again.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        AdManager.onStop(this);
        AnalyticsHelper.onActivityStop(this);
    }

    /**
     * Only reads the service into a local variable; no state changes.
     */
    @Override
    protected void onUserLeaveHint() {
        final AudioService service = this.audioService;
    }
}
