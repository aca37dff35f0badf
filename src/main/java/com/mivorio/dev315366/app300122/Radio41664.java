/*
 * Drives a radio playlist screen: a track list with play, pause, stop, previous, next, shuffle and
 * repeat controls, a seek bar with elapsed time, context-menu actions and a track info dialog.
 * Playback runs in AudioService, which the activity binds in onStart and unbinds in onStop;
 * commands go to it as startService intents, and its state returns through broadcasts that the
 * receiver classes turn into calls on this activity. The playlist is loaded, expanded and saved by
 * Radio41664_PlaylistManager through intents, passed in that class's static current-playlist slot.
 * List position and playlist and repeat modes persist in shared preferences, and track info state
 * survives restarts in the instance bundle.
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

/**
 * Acts as the click listener for the player buttons and dispatches each click by view id in
 * onClick.
 */
public class Radio41664 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Ids for showDialog; onCreateDialog builds each dialog once and onPrepareDialog fills it
     * every time it shows.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private static boolean firstRun = true;
    /**
     * Shared by all instances; onCreate asks it whether the home button should act as up for the
     * list screen.
     */
    private static HomeUpChecker homeUpChecker = new HomeUpChecker();

    /**
     * -1 means no theme chosen yet; onCreate replaces it with the default theme, and the action
     * bar and share code pass it to ThemeHelper.
     */
    int themeId = -1;
    /**
     * Read again from preferences in each onStart.
     */
    private PlaybackMode sourceType = PlaybackMode.STREAM;
    private Toast toast = null;

    /**
     * Null until assigned and again after onDestroy, so callers test it before use.
     */
    AudioService audioService;
    /**
     * Cache service reference; while it is null, the download and delete actions send intents to
     * AudioCacheService instead.
     */
    AudioCacheService audioCacheService;
    /**
     * playTrack binds only while this is false; onStop resets it.
     */
    boolean serviceBound = false;
    /**
     * Raised before each bindService so onStart does not bind twice; onStop unbinds when either
     * flag is set and clears both.
     */
    private boolean bindRequested = false;
    Playlist playlist;
    /**
     * Added to list positions to turn them into playlist indices in onListItemClick and the
     * context menu handlers.
     */
    private int listOffset;
    /**
     * Raised in onRetainNonConfigurationInstance and lowered again in onPause.
     */
    private boolean retainingConfig;

    /**
     * Feature switches for the context menu: an entry is added, and its action runs, only when the
     * matching flag is true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean shareMenuEnabled = false;

    /**
     * The refresh item, or null before the menu is built or when the menu has no refresh action.
     */
    private MenuItem refreshMenuItem;
    /**
     * True for expandable playlists; decides whether the options menu keeps the refresh action.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a spinner request made while refreshMenuItem was null, so onCreateOptionsMenu can
     * show the spinner once the item exists.
     */
    private boolean progressSpinning;

    /**
     * True when the playlist is loaded, expanded and saved through the manager service rather than
     * built directly in onCreate.
     */
    private boolean playlistExpandable;
    /**
     * One-shot request for refreshList to start the first track; onCreate clears it.
     */
    boolean needsListRefresh;
    boolean broadcastReceived = false;
    boolean blinkOn;

    /**
     * The inflated track info layout, kept so onPrepareDialog can fill it and onSaveInstanceState
     * can read its scroll position.
     */
    private View trackInfoView;
    /**
     * This field and the track info strings below go into the instance bundle so the dialog can be
     * drawn again after a restart.
     */
    int trackInfoScrollY;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoShoutcast;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoTitle;
    private TextView trackTitleView;

    /**
     * True while the track info dialog is meant to be visible; saved and restored with the
     * instance state.
     */
    boolean showingTrackInfo;
    // Currently getting info for this track
    AudioItem pendingTrackItem;
    /**
     * The metadata task onPrepareDialog starts; onDestroy cancels it.
     */
    TrackInfoTask trackInfoLoadTask;
    /**
     * Cache sync task, replaced by startCacheSyncTask and cancelled by cancelCacheSyncTask.
     */
    CacheSyncTask loadTask;

    /**
     * Looked up on first use and cleared in onStop, so each start finds it again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Cancelled and cleared in onStop.
     */
    private TrackInfoTask trackInfoTask;
    boolean cacheEnabled;

    /**
     * The last text passed to setTrackTitle; the receivers compare it with the no_track string,
     * and it is saved across restarts.
     */
    String statusText;

    /**
     * Created on the main thread with the activity, so runnables posted from onPrepareDialog run
     * on that thread's queue.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * The single connection every bindService and unbindService call for AudioService uses.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio41664CacheServiceConnection(this);

    /**
     * Used for timing the streaming progress.
     */
    ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnable(this));
    /**
     * Posted on the time view one second after updatePlaybackUi while the service plays, and
     * removed in onStop.
     */
    Runnable updateTimeRunnable = new ProgressUpdater(this);

    /**
     * Each receiver is created and registered in onStart only when null, then unregistered and set
     * back to null in onStop, so each start registers one of each.
     */
    private Radio41664$AudioServiceReceiver audioServiceReceiver;
    private Radio41664$SetRingtoneReceiver ringtoneReceiver;
    private Radio41664$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Formats an {@link AudioItem} title for use in a larger string.
     *
     * @param item An {@link AudioItem}
     * @return The title, formatted for use in a larger string
     */
    private String formatTrackTitle(AudioItem item) {
        String trackTitle;

        // A null item yields an empty string.
        if (item != null) {
            trackTitle = item.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getTrackArtist();
                String year = item.getYear();

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // Example: title Song with album Hits and year 1999 gives Song (Hits, 1999); with
                // only artist Ann it gives Song (Ann).
                if (hasAlbum || hasArtist || hasYear) {
                    trackTitle += " (";

                    if (hasAlbum) {
                        trackTitle += album;
                        if (hasArtist) {
                            trackTitle += ", " + artist;
                        }
                        if (hasYear) {
                            trackTitle += ", " + year;
                        }
                    } else if (hasArtist) {
                        trackTitle += artist;
                        if (hasYear) {
                            trackTitle += ", " + year;
                        }
                    } else if (hasYear) {
                        trackTitle += year;
                    }

                    trackTitle += ")";
                }

                // Append the item's URI when it is meant to be shared
                if (item.hasShareableUri()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }
                    trackTitle += item.getUri();
                }
            } else {
                // Without a title the URI stands in, and a null or empty URI gives an empty
                // string.
                trackTitle = item.getUri();
                if (trackTitle == null || trackTitle.length() <= 0) {
                    trackTitle = "";
                } else {
                    trackTitle = item.getUri();
                }
            }
        } else {
            trackTitle = "";
        }

        // An empty result stays empty so callers can put their own fallback in its place; any
        // other text is wrapped in the listening_to string.
        return trackTitle.length() > 0 ? getString(R.string.listening_to, trackTitle) : "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // AdManager sees the back press before the framework finishes the activity.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Gets a human readable name for a ringtone type.
     *
     * @param type The type of ringtone.
     * @return A human readable ringtone type name.
     */
    private String getRingtoneTypeName(int type) {
        // Callers pass one of the three RingtoneManager constants; any other value throws
        // IllegalArgumentException.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Requests an asynchronous load of the playlist by broadcast.
     *
     * @param maxAgeMillis The maximum age of the saved playlist.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Context context = this;
        // Asks the playlist manager service to load the saved JSON playlist;
        // PlaylistManagerReceiver handles the reply as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.action.LOAD", null,
                context, Radio41664_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME",
                "Radio41664_playlist.json");
        // Callers pass 86400000 ms (24 hours), or 0 from onCreate when track info state is being
        // restored.
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Updates the list adapter and restores the list position.
     *
     * @param listView The list view to update.
     */
    void refreshList(ListView listView) {
        // Does nothing without a list view.
        if (listView != null) {
            // The first call creates the adapter; later calls keep the same adapter and only give
            // it the current playlist.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio41664));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the scroll position of the list
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                // Index and pixel offset written by saveListPosition; both default to 0, the top
                // of the list.
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // When requested, starts track 0 if the service is idle or active on another playlist,
            // then clears the request so it happens once.
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean servicePlaylistSetToMainPl = playlist.isSamePlaylist(
                        audioService.getPlaylist());
                if (audioService.isIdle() ||
                        (audioService.isActive() &&
                         !servicePlaylistSetToMainPl)) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    /**
     * Changes the playlist mode, saves the playlist mode to
     * preferences and shows a toast.
     *
     * @param mode The new playlist mode
     * @param toastMessage The toast message, or null if no toast should show
     */
    private void setPlaylistMode(PlaylistMode mode,
                                 String toastMessage) {
        // The mode goes to both the activity's playlist and the service's, so the next advance in
        // either uses it.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        // Saved under PLAYLIST_MODE, the key getPlaylistMode checks first.
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getPlaylistMode call right after sees the new
                // value.
                editor.commit();
            }
        }

        // The menu handlers pass null and get no toast.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Changes both the playlist and audio service repeat mode, saves the
     * repeat mode to preferences and shows a toast.
     *
     * @param mode The new repeat mode
     * @param toastMessage The toast message, or null if no toast should
     * show
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        // Unlike setPlaylistMode, the service receives the mode through its own setter rather than
        // through its playlist.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // Saved under REPEAT_MODE; the repeat indicator in onClick reads the current mode
                // from the playlist.
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Any repeated calls will update the message text.
     *
     * @param message The toast message to set.
     */
    private void showToast(String message) {
        // One Toast is created lazily and reused, so rapid taps replace the message instead of
        // queueing several toasts.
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
     * Sets the visibility of the Play and Pause buttons.
     *
     * @param isPlaying Whether the audio is currently playing.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // A playing service counts only while it is on this activity's playlist; otherwise the
        // play button shows.
        isPlaying = (isPlaying && isPlayingThisPlaylist());

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        // Play and pause always end up with opposite visibility.
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks whether the audio cache holds a file for the given URI.
     *
     * @param uri The URI of the track.
     * @return True if the cached file exists.
     */
    boolean isCached(String uri) {
        // False when the cache service is unset or the URI is null or empty; otherwise true only
        // if the service's local path for the URI exists as a file.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Plays the specified track.
     *
     * @param itemIndex The index of the track to play.
     */
    private void playTrack(int itemIndex) {
        // The current index is set before the service receives the playlist, so the service starts
        // from this track.
        if (playlist != null) {
            playlist.setCurrentIndex(itemIndex);
        }

        // Reads the item through the list adapter, so refreshList must already have set one.
        AudioItem item = (AudioItem)getListAdapter().getItem(itemIndex);
        if (item != null && audioService != null) {
            // Without a service nothing starts, though the index change above stays.
            audioService.setPlaylist(playlist);
            audioService.absolveUserInteraction();
            audioService.doubtUserInteraction(false);

            // The play action with the TRACK_INDEX extra asks the service to play from this index.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", itemIndex);
            startService(intent);

            // updatePlaybackUi sets the title only while this view is null, so clearing it makes
            // the now-playing text load again.
            trackTitleView = null;

            // The first play binds and marks the request for onStart and onStop; when already
            // bound the controls refresh at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Brings the playlist in line with the playlist the audio service is using
     * and hands it to the service.
     *
     * @param newPlaylist The playlist that was loaded or expanded.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Needs both the service and a new playlist; otherwise nothing changes.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // A service without a playlist simply receives the new one below.
            if (servicePlaylist != null) {
                Playlist.synchronizeState();
                // When the service runs a different playlist object than the activity, its
                // position carries over only if that is the same playlist as the new one; a
                // different playlist makes the method return without handing anything over.
                if (!servicePlaylist.sameAs(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int servicePlaylistIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if it still points at the service's current
                    // item; otherwise that item is searched for in the new playlist, first as the
                    // same item and then by URI. Example: index 3 points at another item and the
                    // current item sits at 5 in the new playlist, so the new playlist's index
                    // becomes 5.
                    if (servicePlaylistIndex == -1 || !AudioItem.isSameItem(
                            servicePlaylist.getItem(servicePlaylistIndex), audioService.getCurrentItem())) {
                        // See if the track the service is on is in the new playlist
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            servicePlaylistIndex = newPlaylist.indexOf(currentItem);
                            if (servicePlaylistIndex == -1) {
                                servicePlaylistIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            servicePlaylistIndex = -1;
                        }
                    }
                    // An index of -1 or outside the playlist leaves the new playlist's own current
                    // index.
                    if (newPlaylist.isValidIndex(servicePlaylistIndex)) {
                        newPlaylist.setCurrentIndex(servicePlaylistIndex);
                    }
                }
                // Copies the service's state so the list marks the playing or paused track
                // correctly.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // The playlist is handed over last, after its index and state match what the service
            // is doing.
            audioService.setPlaylist(newPlaylist);
            audioService.absolveUserInteraction();
        }
    }

    /**
     * Updates the current time text view.
     *
     * @param time The current track playback time.
     */
    void setElapsedTime(String time) {
        // Looked up on first use; the text is dropped when the layout has no such view.
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Updates the track title text view and remembers the status text.
     *
     * @param title The text to show.
     */
    void setTrackTitle(String title) {
        // statusText is stored even when the view is missing, so the receivers and the saved state
        // still see it.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Sets the specified track as the ringtone of the given type.
     *
     * @param itemIndex The index of the track to set as the ringtone.
     * @param ringtoneType One of the following values:
     * RingtoneManager.TYPE_RINGTONE
     * RingtoneManager.TYPE_NOTIFICATION
     * RingtoneManager.TYPE_ALARM
     */
    private void setAsRingtone(int itemIndex, int ringtoneType) {
        // Checks run in order: external storage mounted, a playlist, a valid index with an item,
        // not a live stream, and telephony for ringtones; each failure shows a long toast instead.
        String permissionState = Environment.getExternalStorageState();
        // Check if the external media is mounted
        if (Environment.MEDIA_MOUNTED.equals(permissionState)) {
            if (playlist != null) {
                AudioItem item = null;

                if (playlist.isValidIndex(itemIndex)) {
                    item = playlist.getItem(itemIndex);
                }

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        String errorMsg = getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
                    } else if (!isPhoneServiceAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // Only TYPE_RINGTONE needs telephony; notification and alarm sounds are
                        // allowed without it.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service receives the item, the playlist folder and the type; its
                        // RINGTONE_SET and ERROR broadcasts go to the receiver registered in
                        // onStart.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks if the audio service could be playing this playlist.
     *
     * @return True if the audio service could be playing this playlist,
     * false if not. Returns false when the audio service is not initialized.
     */
    final boolean isPlayingThisPlaylist() {
        // True only with a service, a playlist and matching playlists, so it is false whenever the
        // service is unset.
        return (audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Ends the time view's blinking and shows the current time.
     */
    void stopTimeBlinking() {
        // Needs the time view; the view is forced visible because blinking may have left it
        // hidden.
        if (progressTimer != null && currentTimeView != null) {
            progressTimer.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the seek bar and the current time.
     */
    void resetSeekBar() {
        // Looks the seek bar up when needed, then sets progress 0 and the time 0:00.
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setElapsedTime("0:00");
    }

    /**
     * Makes the time view blink, as it does while paused.
     */
    void startTimeBlinking() {
        if (progressTimer != null) {
            progressTimer.startBlinking();
        }
    }

    /**
     * Cancels the running cache sync, if any.
     */
    void cancelCacheSyncTask() {
        if (loadTask != null) {
            // Interrupts the task if it is running; the reference stays until startCacheSyncTask
            // replaces it.
            loadTask.cancel(true);
        }
    }

    /**
     * Starts a new cache sync for this playlist.
     */
    void startCacheSyncTask() {
        // The task receives this activity through its radio field before execute.
        loadTask = new CacheSyncTask();
        loadTask.radio = this;
        loadTask.execute();
    }

    /**
     * Releases references held by the activity.
     */
    @Override
    protected void onDestroy() {
        // AdManager is told first, then the framework.
        AdManager.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        // Cancels any pending track info load and forgets the item it was for.
        if (trackInfoLoadTask != null) {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }
        pendingTrackItem = null;
        audioService = null;

        // Drops the background drawables so the image is not held past destruction.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    final void expandPlaylist() {
        // Uses the application context for the intent to the playlist manager.
        Intent expandIntent = new Intent("com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio41664_PlaylistManager.class);
        // Built without track resources; the four resource array ids travel in the intent for the
        // manager to expand into this playlist.
        Playlist newPlaylist = new PlaylistBuilder(
                this)
                .setBaseFolder("Radio41664/radio_playlist_300122_315366_41664")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(this.getClass().getName()).build();

        // A null build shows a toast; otherwise the static slot carrying the playlist to the
        // manager, and later to PlaylistManagerReceiver, must be filled before the intent is sent.
        if (newPlaylist != null) {
            // Load it into the playlist manager before expanding
            Radio41664_PlaylistManager.setCurrentPlaylist(newPlaylist);

            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio41664_track_files);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio41664_track_titles);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio41664_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio41664_track_types);

            // Save after expanding
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME",
                    "Radio41664_playlist.json");
            // The manager saves to the same JSON file requestPlaylistLoad reads, so the next load
            // finds the expanded playlist.
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(expandIntent);
            // The spinner stays until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status, or until onStop.
            showProgressIndicator();
        } else {
            // When the builder gives null, the list is redrawn with the existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        // Reads PLAYLIST_MODE from the same preferences setPlaylistMode writes; the stored value
        // must be a PlaylistMode name, as valueOf throws on any other.
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        // Without a saved mode the order is the activity's playlist, then the service, then
        // SEQUENTIAL.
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
     * Saves the list position.
     */
    @Override
    protected void onPause() {
        // AdManager first, then the framework.
        AdManager.onPause(this);
        super.onPause();
        // Stores the scroll position for refreshList to restore.
        saveListPosition();
        retainingConfig = false;
    }

    final void savePlaylist() {
        Context context = this;

        // Saves through the manager service; the playlist goes into the manager's static slot
        // first so the service finds it, and PlaylistManagerReceiver takes no action on the
        // PLAYLIST_SAVED reply.
        Intent saveIntent = new Intent("com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.action.SAVE", null,
                context, Radio41664_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME",
                "Radio41664_playlist.json");

        Radio41664_PlaylistManager.setCurrentPlaylist(playlist);
        context.startService(saveIntent);
    }

    /**
     * Saves the list position and list index to the preferences.
     */
    private void saveListPosition() {
        // Index of the first visible row and the pixel offset of its top, 0 when no row is laid
        // out. Example: row 12 scrolled 40 pixels up saves 12 and -40.
        int index= getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null ? 0 : view.getTop());
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                // Save the player state and the current track
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Checks if a phone service is available.
     *
     * @return True if a phone service is available, false if not.
     */
    private boolean isPhoneServiceAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as available; only PHONE_TYPE_NONE gives false.
        return (telephonyManager == null ||
                telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;

        // Each id is built once; onPrepareDialog fills the dialog every time it shows.
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialog.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                // Kept in a field because onPrepareDialog and onSaveInstanceState read views
                // inside it.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new DialogCancelListener(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Indeterminate progress while the task onPrepareDialog starts loads track info;
                // cancelling goes to CancelTaskDialogListener.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));
                break;
            default:
                // Unknown ids are left to the framework.
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Creates the intent for sharing the current track.
     *
     * @return The intent for use in sending a share from this list.
     */
    private Intent createShareIntent() {
        String shareText = "";

        // While the service is active, its now-playing text (unless it is the no_track string) and
        // the current item's shareable URI form the text.
        if (audioService != null &&
                audioService.isActive()) {
            String title = audioService.getNowPlayingText();

            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.hasShareableUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Otherwise the activity's current playlist item is formatted; index -1 means no item
            // is selected.
            shareText = formatTrackTitle(playlist.getCurrentItem());
        }

        // An empty text falls back to listening to the theme's title.
        String text = shareText.length() == 0
                ? getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId)) : shareText;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    private void showProgressIndicator() {
        // Without the menu item the request is kept in progressSpinning for onCreateOptionsMenu;
        // with it the spinner shows and the flag is cleared.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressSpinning = false;
        } else {
            progressSpinning = true;
        }
    }

    /**
     * Clears the spinner if the item exists and forgets any pending request.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressSpinning = false;
    }

    /**
     * Updates the track title, current time and play/pause buttons from the audio service.
     */
    final void updatePlaybackUi() {
        // Acts only while the service is on this playlist; onStart, playTrack and the receivers
        // call it.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    // The title is set only when the cached view was cleared, as playTrack and
                    // onStop do.
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // The seek bar spans the track, so its progress in ms moves from the first track.
                if (seekBar == null) {
                    seekBar = (SeekBar)findViewById(R.id.seekbar);
                }
                if (seekBar != null) {
                    // The maximum follows the service's duration, in the same units as the
                    // POSITION_CHANGED progress.
                    seekBar.setMax(audioService.getDuration());
                }
                int position = audioService.getPosition();
                // A position of -1 means unknown and shows 0:00.
                if (position != -1) {
                    setElapsedTime(TimeFormatter.format(position));
                } else {
                    setElapsedTime("0:00");
                }
                // Removing before posting keeps one pending tick instead of stacking a new one on
                // each call.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.removeCallbacks(updateTimeRunnable);
                    currentTimeView.postDelayed(updateTimeRunnable, 1000L);
                }
            } else {
                // An inactive service shows 0:00.
                setElapsedTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Create the menu with the refresh icon
     * @param menu The Options menu (shown by pressing the menu button)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // With shareMenuEnabled false the share item is taken out of the menu.
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                // The share intent is built now, so it holds the track that is current when the
                // menu is inflated.
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider)shareMenuItem.getActionProvider();
                // Set history file name
                shareActionProvider.setShareHistoryFileName("share_history.xml");

                // Set share intent
                shareActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.inflateCommonMenu(inflater, menu);

        // needRefreshAction is set for expandable playlists; otherwise the refresh item is removed
        // and its reference cleared.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            // Check if progress was started before the menu item was available
            if (progressSpinning) {
                // Replays a spinner request made before the menu existed.
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart: EXPANDED status starts a new
        // expansion, SAVED a load with a 24-hour maximum age, and other statuses do nothing.
        if (playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus status = Radio41664_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // 24 hours max age
                requestPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Restores the list position saved before.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The saved list state is applied once and then cleared, so later resumes do not jump back
        // to it.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Called when an activity is shown to the user.
     * Register for intents.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);

        // Update current theme, as it can change while stopped
        ThemeHelper.updateActionBar(getSupportActionBar(), themeId);

        // Read on each start because preferences can change while stopped.
        sourceType = PodcastPreferences.getPlaybackMode(this);

        // Binds only when neither bound nor pending, and raises bindRequested first so a later
        // onStart before onStop does not bind again.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent serviceIntent = new Intent("com.mivorio.dev315366.app300122.audio.action.START",
                    null, this, AudioService.class);
            // Player type 3, the same value onClick sends with play.
            serviceIntent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Service broadcasts for this screen, all with the default category, go to
        // AudioServiceReceiver.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio41664$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio41664$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver,
                        intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            // PLAYLIST_SAVED is registered too, though the receiver takes no action on it.
            filter.addAction("com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio41664$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the controls up to date; while the service is unset this returns without changes.
        updatePlaybackUi();

        AnalyticsHelper.onActivityStart(this, "Radio");
    }

    /**
     * Saves the playlist, unbinds the service and unregisters the receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist on stop unless the manager is already saving or expanding.
        if (playlistExpandable &&
                !Radio41664_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancels the track info task kept in trackInfoTask.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Stops the elapsed-time ticks posted by updatePlaybackUi.
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(updateTimeRunnable);
        }
        // Also unbinds a pending bind, since bindService already registered the connection; both
        // flags reset so onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Receivers are unregistered and nulled so onStart creates new ones.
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

        // Remove references to views
        trackTitleView = null;
        // The title view and seek bar are looked up again after the next start.
        seekBar = null;

        // Make sure the progress indicator isn't stuck on screen
        hideProgressIndicator();

        AdManager.onStop(this);
        AnalyticsHelper.onActivityStop(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // The list state also goes into the field, so onResume can apply it even when
        // onRestoreInstanceState does not run.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);

        // A pending track item is saved so onCreate can treat track info as still requested.
        if (pendingTrackItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset of the track info text is saved only while the dialog is shown.
        if (showingTrackInfo &&
                trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);

        // These flags are read back in onCreate from the saved bundle.
        bundle.putBoolean("StartProgressWhenActionReady", progressSpinning);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Restored in onCreate and written back to the title view.
        bundle.putString("StatusText", statusText);
    }

    /**
     * Saved list scroll state waiting for onResume; null when none is pending.
     */
    private Parcelable listState;

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);

        // Runs after onStart and before onResume, which applies this state.
        listState = bundle.getParcelable("listState");
    }

    /**
     * Creates the context menu for a list item.
     *
     * @param menu The menu to create
     * @param v The view that was long-clicked to create the menu.
     * @param menuInfo Additional information about the item for which the context menu should be shown
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids carry the row position and group ids the action: 6 track info, 1 ringtone, 2
        // notification, 3 alarm, 4 share; onContextItemSelected reads both back.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // listOffset maps the row to its playlist index.
        int itemIndex = info.position + listOffset;

        // A row with no valid playlist index gets no entries.
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem item = playlist.getItem(itemIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                // An index whose item is null gets a generic header and no track info entry.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, matching the check in setAsRingtone.
            if (ringtoneEnabled &&
                    isPhoneServiceAvailable()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Handles the context menu.
     *
     * @param item The context menu item that was selected.
     * @return True if the item was handled here.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id is the row position stored by onCreateContextMenu; -1 goes to the framework.
        int targetIndex = item.getItemId();
        if (targetIndex == -1) {
            return super.onContextItemSelected(item);
        }

        // Adding listOffset gives the playlist index, as in onCreateContextMenu.
        int index = listOffset + targetIndex;

        // The group id selects the action; unknown groups go to the framework, whose result is
        // returned.
        switch (item.getGroupId()) {
            case 1: // Ringtone
                // Each sound action checks its flag again here, not only when building the menu.
                if (ringtoneEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // Notification
                if (notificationEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // Alarm sound
                if (alarmEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4: // Share
                if (shareEnabled) {
                    Intent shareIntent;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Same text rule as createShareIntent's fallback: the formatted title,
                            // or listening to the theme's title when that is empty.
                            String trackTitle = formatTrackTitle(audioItem);
                            String shareText = trackTitle.length() == 0
                                    ? getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId))
                                    : trackTitle;
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        shareIntent = null;
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6: // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        // The item is kept for onPrepareDialog, which starts its load when the
                        // progress dialog shows.
                        pendingTrackItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case 11: // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    // Only downloadable, non-live items are fetched; a set cache service is called
                    // directly, otherwise a DOWNLOAD intent with AUTOPLAY true goes to
                    // AudioCacheService.
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        } else {
                            Intent cacheIntent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
                            cacheIntent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
                            startService(cacheIntent);
                        }
                        AnalyticsHelper.sendEvent("Radio", "Play", "Radio41664");
                    }
                }
                break;
            case 12: // Download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                            // With a set cache service the download starts here and the intent
                            // path is skipped.
                            break;
                        }
                        Intent cacheIntent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
                        cacheIntent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
                        startService(cacheIntent);
                    }
                }
                break;
            case 13: // Stop download
                // Cancelling needs the cache service; without it nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            // Open and Play do the same: start the track at this index and log a play event.
            case 14: // Open
                playTrack(index);
                AnalyticsHelper.sendEvent("Radio", "Play", "Radio41664");
                break;
            case 15: // Play
                playTrack(index);
                AnalyticsHelper.sendEvent("Radio", "Play", "Radio41664");
                break;
            case 16: // Pause
                // Pause and Stop act only when the service is on this playlist and the row is its
                // current track.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.absolveUserInteraction();
                    audioService.doubtUserInteraction(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17: // Stop
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.absolveUserInteraction();
                    audioService.doubtUserInteraction(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18: // Delete
                if (audioService != null && playlist != null) {
                    boolean refresh;
                    // For the current track of this playlist the player is released before the
                    // cache entry is queued again; any other row needs only the cache service.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        // Release the current track before removing it from the cache
                        audioService.absolveUserInteraction();
                        audioService.doubtUserInteraction(false);
                        audioService.releasePlayer();
                        if (audioCacheService != null) {
                            audioCacheService.putItem(playlist.getEntry(index), 0, CacheState.QUEUED);
                        }
                        refresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.putItem(playlist.getEntry(index), 0, CacheState.QUEUED);
                        refresh = true;
                    } else {
                        refresh = false;
                    }

                    // The list redraws only when a cache entry was changed.
                    if (refresh) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: // Delete File
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            // A set cache service deletes the file directly; otherwise a DELETE
                            // intent with the URI goes to AudioCacheService.
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                            break;
                        }
                        Intent cacheIntent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
                        startService(cacheIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Every handled group returns true, even when its checks skipped the action.
        return true;
    }

    /**
     * Plays the selected track.
     *
     * @param l The list view
     * @param v The selected view
     * @param position The adapter position of the selected item
     * @param id The row id of the selected item
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // listOffset converts the row position to a playlist index; negative results are ignored.
        int index = listOffset + position;

        if (index >= 0) {
            playTrack(index);
            AnalyticsHelper.sendEvent("Radio", "Play", "Radio41664");
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles a click of a static player button.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();

            // Play hands the activity's playlist to the service and plays its current index, or
            // index 0 without a playlist.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.absolveUserInteraction();
                    Intent broadcastIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    broadcastIntent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    broadcastIntent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
                    startService(broadcastIntent);

                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41664");
                }
            } else if (viewId == R.id.pause) {
                // Pause and stop only send the service action; AudioServiceReceiver updates the
                // buttons when the matching STATE_CHANGED broadcast arrives.
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                // Previous and next go to the service only while it plays this playlist; otherwise
                // they just move the playlist's current index and redraw the list without playing.
                if (isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPrevAction(), null, this,
                            audioService.getClass());
                    startService(prevIntent);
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
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(nextIntent);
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
            } else if (viewId == R.id.indicator_shuffle_box) {
                // The shuffle box flips between SEQUENTIAL and SHUFFLE, taking the current mode
                // from getPlaylistMode.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it
                // starts from OFF and moves to ONE_TRACK.
                RepeatMode currentMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (currentMode) {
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

    /**
     * Handles the options menu items.
     *
     * @param menuItem The menu item that was selected.
     * @return True if the menu item was handled, false if not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // A true ret ends handling here; false lets ThemeHelper and then the framework try the
        // item.
        boolean ret;

        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                ret = true;
                break;
            case R.id.refresh:
                // Save current list position
                saveListPosition();

                // The position saved just before lets refreshList put the list back once the
                // expanded playlist arrives.
                expandPlaylist();

                AnalyticsHelper.sendEvent("Radio", "Refresh", "Radio41664");
                AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);
                ret = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                ret = true;
                break;
            // The shuffle items return false, so ThemeHelper and the framework also see them.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                ret = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                ret = false;
                break;
            case R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists.
                ret = (playlist != null);
                if (ret) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                ret = (playlist != null);
                if (ret) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_all:
                ret = (playlist != null);
                if (ret) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                ret = true;
                break;
            default:
                ret = false;
                break;
        }

        return ret || ThemeHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Called whenever a dialog is about to be shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // The track info dialog is filled from the trackInfo fields; each section's heading,
        // divider and text show together when its field is non-empty and hide together otherwise.
        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo &&
                        trackInfoView != null) {
                    TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null &&
                                trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else {
                            // An empty or null title shows track_has_no_title instead.
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeaderView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    if (trackInfoArtist != null &&
                            trackInfoArtist.length() > 0) {
                        if (artistHeaderView != null) {
                            artistHeaderView.setVisibility(View.VISIBLE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeaderView != null) {
                            artistHeaderView.setVisibility(View.GONE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeaderView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null &&
                            trackInfoAlbum.length() > 0) {
                        if (albumHeaderView != null) {
                            albumHeaderView.setVisibility(View.VISIBLE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeaderView != null) {
                            albumHeaderView.setVisibility(View.GONE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeaderView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null &&
                            trackInfoYear.length() > 0) {
                        if (yearHeaderView != null) {
                            yearHeaderView.setVisibility(View.VISIBLE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeaderView != null) {
                            yearHeaderView.setVisibility(View.GONE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeaderView = trackInfoView.findViewById(
                            R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null &&
                            trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeaderView != null) {
                            shoutcastHeaderView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeaderView != null) {
                            shoutcastHeaderView.setVisibility(View.GONE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeaderView = trackInfoView.findViewById(
                            R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null &&
                            trackInfoDescription.length() > 0) {
                        if (descriptionHeaderView != null) {
                            descriptionHeaderView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The runnable is posted to the scroll view's queue, so it runs
                                // after the new text is laid out.
                                scrollView.post(new ScrollToBottomRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeaderView != null) {
                            descriptionHeaderView.setVisibility(View.GONE);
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

            // Starts the load for pendingTrackItem: live streams use RemoteTrackInfoTask on the
            // URI, assets ExtractMetadataTask on an opened file descriptor, and other items
            // InfoLoadTask on the URI; the task goes into trackInfoLoadTask so onDestroy can
            // cancel it.
            case DIALOG_GETTING_TRACK_INFO:
                AudioItem item = pendingTrackItem;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        pendingTrackItem = item;

                        ShowTrackInfoCallback callback = new ShowTrackInfoCallback(this, item);
                        RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                        trackInfoLoadTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        pendingTrackItem = item;
                        MetadataInfoCallback callback = new MetadataInfoCallback(this, item);

                        if (item.isAsset()) {
                            ExtractMetadataTask task = new ExtractMetadataTask(callback);
                            trackInfoLoadTask = task;

                            try {
                                String assetFilename = item.getUri();
                                String playlistPath = playlist != null ? playlist.getFolder() : null;

                                // Assets sit under the playlist folder when it is set: folder
                                // radio and URI a.mp3 open radio/a.mp3.
                                if (playlistPath != null && !"".equals(playlistPath)) {
                                    assetFilename = playlistPath + "/" + assetFilename;
                                }
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetFilename)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                // If the asset cannot be opened, the task and pending item are
                                // cleared and the error is reported through a runnable posted on
                                // the handler.
                                trackInfoLoadTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new ErrorTrackInfoRunnable(this, item));
                                }
                            }
                        } else {
                            InfoLoadTask task = new InfoLoadTask(callback);
                            trackInfoLoadTask = task;
                            task.execute(new String[]{item.getUri()});
                        }
                    }
                } else {
                    // No pending item: an error toast runnable is posted and an analytics event
                    // records it.
                    if (handler != null) {
                        handler.post(new Radio41664TrackInfoErrorToast(this));
                    }
                    AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info",
                            "Error (AudioItem null)");
                }
                break;

            case DIALOG_ABOUT:
                // The about dialog refreshes its analytics notice each time it shows.
                AboutDialog.updateAnalyticsNotice(dialog);
                break;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Sets up the player controls, the list and the playlist.
     *
     * @param savedInstanceState The bundle with the activity's saved state, or null
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list layout is set first, since every findViewById below depends on it.
        setContentView(R.layout.audio_list);

        // The controls stub inflates radio_controls; setInflatedId(NO_ID) keeps the inflated
        // view's own id from its layout, and a null result hides the stub.
        ViewStub barStub = (ViewStub)findViewById(R.id.music_controls);
        if (barStub != null) {
            barStub.setLayoutResource(R.layout.radio_controls);
            barStub.setInflatedId(View.NO_ID);
            View bar = barStub.inflate();
            if (bar == null) {
                barStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)bar.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException on a bad string, in which
                        // case the layout's color stays.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }

        // Play, pause and stop get this activity as their click listener.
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

        AnalyticsHelper.initialize(this);

        // Theme setup
        if (themeId == -1) {
            themeId = ThemeHelper.getDefaultTheme(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The home button acts as up only when homeUpChecker allows it for the list screen.
            ThemeHelper.setupHomeButton(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Needed for long presses on rows to reach onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio41664_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        // Set when track info was being shown or requested before a restart
        boolean hasTrackInfoState;
        // Restores the track info and progress state written by onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as pending when an item was being loaded or the dialog was
            // showing.
            hasTrackInfoState = pendingTrackItem != null ? true : showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The saved status text goes back onto the title view.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            hasTrackInfoState = false;
        }

        needsListRefresh = false;
        // While the manager is idle, the resource arrays decide expandability: expandable
        // playlists load through the manager, others are built here at once.
        if (!Radio41664_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.hasExpandableStorage(this,
                    R.array.Radio41664_track_types,
                    R.array.Radio41664_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // 24 hours max age
                requestPlaylistLoad(!showingTrackInfo && !hasTrackInfoState ? 86400000L : 0L);
            } else {
                // Not expandable, so create the playlist immediately.
                playlist = new PlaylistBuilder(this)
                        .setBaseFolder("Radio41664/radio_playlist_300122_315366_41664")
                        .setTrackResources(this,
                                R.array.Radio41664_track_files,
                                R.array.Radio41664_track_titles,
                                R.array.Radio41664_track_descriptions,
                                R.array.Radio41664_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(this.getClass().getName()).build();
                // Shows the resource-built playlist right away, since no manager request was sent.
                refreshList(listView);
            }
        } else {
            // With the manager busy, a fresh start computes expandability again, while a restored
            // bundle keeps its saved flags.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.hasExpandableStorage(this,
                        R.array.Radio41664_track_types,
                        R.array.Radio41664_track_files);
            }

            // An expansion still running shows the spinner again; PlaylistManagerReceiver hides it
            // when the result arrives.
            if (Radio41664_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Make sure the volume control is linked to the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.onCreate(this);
        AppStarter.start(this);

        // Keeps the current rotation in displayRotation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }
}
