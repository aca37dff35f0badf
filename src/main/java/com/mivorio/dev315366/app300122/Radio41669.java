/*
 * Runs a list screen that plays a radio playlist through a bound AudioService and keeps its
 * now-playing controls, seek bar and time text in step with that service. The playlist is either
 * built from the bundled track arrays or loaded, expanded and saved by Radio41669_PlaylistManager
 * through start-service intents. The playlist object itself is handed over through that manager's
 * static current-playlist slot, and the broadcast receivers registered in onStart bring results
 * back into adoptPlaylist, refreshList and updateNowPlaying. Playback commands go to the service
 * as intents, and the service's state, position and text broadcasts drive the buttons and labels.
 * Lifecycle order matters: onCreate builds the views and starts loading, onStart binds and
 * registers receivers, and onStop saves, unbinds, unregisters and clears cached views so they are
 * looked up again.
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
 * Registered as the click listener for the play, pause and stop buttons in onCreate. onClick also
 * handles the prev, next, shuffle and repeat view ids.
 */
public class Radio41669 extends SherlockListActivity implements View.OnClickListener {

    // Handy consts for lists
    private static final int PLAYLIST_CONTEXT_RINGTONE = 1;
    /**
     * Context-menu group ids. onCreateContextMenu adds each entry with one of these as its group
     * and the list position as its item id, and onContextItemSelected switches on the group to
     * choose the action.
     */
    private static final int PLAYLIST_CONTEXT_NOTIFICATION_SOUND = 2;
    private static final int PLAYLIST_CONTEXT_ALARM_SOUND = 3;
    private static final int PLAYLIST_CONTEXT_SHARE = 4;
    private static final int PLAYLIST_CONTEXT_TRACK_INFO = 6;
    private static final int PLAYLIST_CONTEXT_DOWNLOAD_AND_PLAY = 11;
    private static final int PLAYLIST_CONTEXT_DOWNLOAD = 12;
    private static final int PLAYLIST_CONTEXT_DELETE_DOWNLOAD = 13;
    private static final int PLAYLIST_CONTEXT_PLAY = 14;
    private static final int PLAYLIST_CONTEXT_PLAY_NEXT = 15;
    private static final int PLAYLIST_CONTEXT_PAUSE = 16;
    private static final int PLAYLIST_CONTEXT_STOP = 17;
    private static final int PLAYLIST_CONTEXT_REMOVE = 18;
    private static final int PLAYLIST_CONTEXT_CANCEL_DOWNLOAD = 19;

    /**
     * Ids passed to showDialog. onCreateDialog builds the matching dialog and onPrepareDialog
     * fills it or starts its work each time it is shown.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate. GettingTrackInfo holds
     * the parcelable item whose info is still being fetched, so a rotation mid-fetch can start the
     * fetch again.
     */
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_STATUS_TEXT = "StatusText";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    /**
     * Sent as the FILENAME extra with every load, save and expand request, so all three act on the
     * same stored playlist.
     */
    private static final String RADIO_PLAYLIST_SAVED_FILENAME = "Radio41669_playlist.json";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. It is the max age passed to loadPlaylist on a normal
     * start and on restart.
     */
    private static final long ONE_DAY_MILLIS = 86400000L;
    /**
     * Sentinel meaning no theme chosen yet; onCreate replaces it with ThemeHelper's default theme.
     */
    private static final int THEME_NONE = -1;

    /**
     * Both onCreateContextMenu and onContextItemSelected check this flag and its two siblings, so
     * an entry is only offered and acted on while its flag is true.
     */
    private boolean alarmSoundEnabled = false;

    /**
     * Created with the activity, so runnables posted to it run on the thread that built the
     * activity. Track info error and failure runnables go through it.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Posted on timeCurrentView one second after updateNowPlaying sees playback. Earlier posts are
     * removed before each repost and again in onStop, so at most one copy is queued.
     */
    Runnable positionUpdater = new Radio41669ProgressUpdateRunnable(this);
    private boolean notificationSoundEnabled = false;

    private boolean ringtoneEnabled = false;

    private boolean shareEnabled = true;
    boolean showingTrackInfo;
    /**
     * Asked in onCreate whether the action bar's home button should act as up for the "list"
     * screen.
     */
    private static HomeUpChecker sLayoutHelper = new HomeUpChecker();

    private static boolean sFirstRun = true;

    /**
     * Inflated in onCreateDialog for the track info dialog. onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Track info values shown by onPrepareDialog and round-tripped through the instance state.
     * trackInfoScrollY is applied by a runnable posted to the dialog's scroll view.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Starts as THEME_NONE and is replaced in onCreate. It is also used for the action bar and for
     * the fallback share text.
     */
    int themeId = THEME_NONE;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays and becomes refreshMenuItem,
     * or is removed.
     */
    private boolean needRefreshAction;
    /**
     * Captured in onRestoreInstanceState and applied once in onResume, then cleared.
     */
    private Parcelable savedListState;
    /**
     * Set when bindService is requested and cleared in onStop, so onStart does not bind a second
     * time while a connection is still pending.
     */
    private boolean bindPending = false;
    /**
     * True when Playlist.hasExpandableStorage reports expandable storage. It enables saving in
     * onStop and the reload or expand step in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Created by startCacheSyncTask and cancelled and dropped in onStop.
     */
    private Radio41669CacheSyncTask loadTask;
    /**
     * Null until the player connection sets it, and null again after onDestroy. Code that sends
     * commands checks it first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    /**
     * The activity's own playlist. isSamePlaylist against the service's playlist decides whether
     * service events and commands concern this screen.
     */
    Playlist playlist;
    /**
     * Each receiver is null while unregistered. onStart creates and registers it, and onStop
     * unregisters it and sets it back to null.
     */
    private Radio41669$AudioServiceReceiver audioServiceReceiver;
    private Radio41669$SetRingtoneReceiver setRingtoneReceiver;
    private Radio41669$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Item whose track info was requested. It is set before showDialog(DIALOG_GETTING_TRACK_INFO),
     * cleared on failure or destroy, and saved with the instance state.
     */
    AudioItem pendingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Created once in showStatus and reused, so a new message replaces the one on screen rather
     * than queueing another toast.
     */
    private Toast statusToast = null;
    /**
     * Added to each list position to get the playlist index. It is never assigned in this class,
     * so it keeps its default of 0 and the index equals the position.
     */
    private int listOffset;
    // The UI related fields
    private MenuItem refreshMenuItem;
    /**
     * When set, refreshList starts track 0 once both the playlist and the service exist. onCreate
     * clears it.
     */
    boolean refreshPending;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfiguration;
    boolean playRequested = false;
    /**
     * Stays -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;

    /**
     * Keys in this activity's private preferences, written by saveListState. refreshList reads
     * back the index and top offset to restore the scroll.
     */
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";
    /**
     * Checked in playTrack, onStart and onStop to decide whether to bind, update or unbind.
     */
    boolean serviceBound = false;
    AudioCache pendingTask;
    /**
     * Drives the blinking of the time display while paused, through startTimeBlink and
     * stopTimeBlink.
     */
    ProgressTicker positionTimer = new ProgressTicker(new Radio41669BlinkRunnable(this));
    /**
     * Checked in onCreateOptionsMenu: when false the share item is removed; when true it gets a
     * ShareActionProvider with the current share text.
     */
    private boolean shareActionAvailable = false;
    /**
     * Records that the progress indicator was wanted before refreshMenuItem existed.
     * onCreateOptionsMenu replays it, and it is saved across recreation.
     */
    private boolean progressActive;
    TextView timeCurrentView;
    boolean timeViewVisible;
    /**
     * Mirrors the last text given to setTrackTitle. The receivers compare it with no_track before
     * blanking the title, and it is saved and restored with the instance state.
     */
    String statusText;
    private TextView trackTitleView;
    SeekBar seekBar;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Keys in the shared preferences file named in setPlaylistMode. getPlaylistMode reads the same
     * "PLAYLIST_MODE" key through a string literal.
     */
    private static final String PLAYLIST_MODE_PREFERENCE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_PREFERENCE = "REPEAT_MODE";

    /**
     * Refreshed from PodcastPreferences.getPlaybackMode on every onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;

    /**
     * Connection to the AudioService for the Radio41669.
     */
    private ServiceConnection playerConnection = new Radio41669AudioServiceConnection(this);

    /**
     * Service connection object for the cache side, built with this activity.
     */
    private ServiceConnection playlistConnection = new Radio41669CacheServiceConnection(this);

    /**
     * Builds the listening_to text for one track. The title comes first, then any of album, album
     * artist and artist in parentheses joined by ", ", then the URI if the item asks for it.
     * Example: title "Intro", artist "Band", no album → "Intro (Band)". Without a title, only the
     * URI is used. A null track gives an empty string.
     */
    private String buildListeningText(AudioItem track) {
        // Stays empty for a null track, so the last line returns "".
        String result = "";
        if (track != null) {
            // An empty or null title takes the else branch below, which falls back to the URI
            // alone.
            result = track.getTitle();
            if ((result != null) && (result.length() > 0)) {
                // Check for any metadata
                String album = track.getAlbum();
                String albumArtist = track.getAlbumArtist();
                String artist = track.getTrackArtist();
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasAlbumArtist = (albumArtist != null) && (albumArtist.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                // Add the metadata
                if (hasAlbum || hasAlbumArtist || hasArtist) {
                    // Only the fields that are present are joined. With album "Live", no album
                    // artist and artist "Band", the result becomes "Intro (Live, Band)".
                    result += " (";
                    if (hasAlbum) {
                        result += album;
                        if (hasAlbumArtist) {
                            result += ", " + albumArtist;
                        }
                        if (hasArtist) {
                            result += ", " + artist;
                        }
                    } else if (hasAlbumArtist) {
                        result += albumArtist;
                        if (hasArtist) {
                            result += ", " + artist;
                        }
                    } else if (hasArtist) {
                        result += artist;
                    }
                    result += ")";
                }
                // Add the URI
                if (track.hasShareableUri()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    // The URI goes after the metadata, separated by a space, only when the item
                    // reports a shareable URI.
                    result += track.getUri();
                }
            } else {
                // Without a title the URI is used bare, with no metadata. An empty URI leaves the
                // result empty.
                String uri = track.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    result = track.getUri();
                } else {
                    result = "";
                }
            }
        }
        // Wrapping happens only for non-empty text. The empty result lets callers, such as the
        // share entry, put in their own fallback.
        return result.length() > 0 ? getString(R.string.listening_to, result) : "";
    }

    /**
     * Checks run in order: storage mounted, playlist present, index valid, item not a live stream,
     * then the ringtone check. Only when all pass does it start SetRingtoneService with the item,
     * the playlist folder and the sound type. Each failure shows a long toast instead.
     */
    private void setAsSound(int index, int ringtoneType) {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist != null) {
                AudioItem selectedTrack = null;
                if (playlist.isValidIndex(index)) {
                    selectedTrack = playlist.getItem(index);
                }
                if (selectedTrack != null) {
                    if (selectedTrack.getType().isLiveStream()) {
                        // getSoundTypeName throws for any type other than alarm, notification or
                        // ringtone, so ringtoneType must be one of those three.
                        String text = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    } else {
                        // isNoTelephony is false only for PHONE_TYPE_NONE, so only the ringtone
                        // type is refused there. Notification and alarm sounds go through on such
                        // devices.
                        if (!isNoTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", selectedTrack);
                            intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to playlistManagerReceiver.
     * The second answer makes the receiver call expandPlaylist. maxAgeMillis travels as an extra
     * for the manager to apply.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent load = new Intent("com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.action.LOAD", null, this, Radio41669_PlaylistManager.class);
        load.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", RADIO_PLAYLIST_SAVED_FILENAME);
        load.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(load);
    }

    /**
     * False while either the service or the playlist is missing. Otherwise it is true only when
     * the service's playlist is the same list as this activity's.
     */
    final boolean isPlayingPlaylist() {
        boolean result = false;
        if ((audioService != null) && (playlist != null)) {
            Playlist serviceList = audioService.getPlaylist();
            result = playlist.isSamePlaylist(serviceList);
        }
        return result;
    }

    /**
     * Returns true when there is no TelephonyManager or the phone type is anything but
     * PHONE_TYPE_NONE. A device reporting PHONE_TYPE_NONE gives false.
     */
    private boolean isNoTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * The first call creates the PlaylistAdapter, and later calls only swap its playlist, so the
     * list view keeps one adapter. A null listView skips everything, including the pending play.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            // If the adapter hasn't been set, set it here.
            if (getListAdapter() == null) {
                PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio41669);
                setListAdapter(listAdapter);
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Both values default to 0, so with no saved state the list starts at the top.
                int index = preferences.getInt(LIST_INDEX_KEY, 0);
                int top = preferences.getInt(LIST_TOP_KEY, 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Resume a pending action
            if (refreshPending) {
                if ((playlist != null) && (audioService != null)) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean isCurrent = playlist.isSamePlaylist(servicePlaylist);
                    // Example: the service is paused on another playlist, so isCurrent is false
                    // and track 0 of this list starts. If it is paused on this same list, nothing
                    // is started and the user's paused track is kept.
                    if (audioService.isStopped() || (audioService.isPaused() && !isCurrent)) {
                        playTrack(0);
                    }
                    // Cleared only when the playlist and the service both exist. Otherwise the
                    // pending play waits for a later refreshList.
                    refreshPending = false;
                }
            }
        }
    }

    /**
     * Saves the list state for the current playlist.
     */
    private void saveListState() {
        // Saves the first visible position and the pixel top of its row so refreshList can call
        // setSelectionFromTop with the same pair. An empty list stores top 0.
        ListView listView = getListView();
        int selectedIndex = listView.getFirstVisiblePosition();
        View firstVisibleChild = listView.getChildAt(0);
        int top = firstVisibleChild == null ? 0 : firstVisibleChild.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_KEY, selectedIndex);
                editor.putInt(LIST_TOP_KEY, top);
                if (playlist != null) {
                    // The player state name and current index are stored only when a playlist
                    // exists; the scroll keys are always written.
                    editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
                    int currentTrack = playlist.getCurrentIndex();
                    editor.putInt(CURRENT_TRACK, currentTrack);
                }
                // commit writes synchronously, so the values are on disk before onPause returns.
                editor.commit();
            }
        }
    }

    /**
     * A saved preference wins, then the playlist's own mode, then the service's mode, then
     * SEQUENTIAL. PlaylistMode.valueOf throws IllegalArgumentException if the stored name matches
     * no constant.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode result = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    result = audioService.getPlaylistMode();
                } else {
                    result = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return result;
    }

    /**
     * The mode is set on this playlist and on the service's playlist (which may be the same
     * object) before it is persisted, so the next getPlaylistMode read returns it.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String statusMessage) {
        if (playlist != null) playlist.setPlaylistMode(playlistMode);
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist  = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_PREFERENCE, playlistMode.name());
                editor.commit();
            }
        }
        // A null or empty message persists the mode silently; the options-menu path uses that.
        if ((statusMessage != null) && (statusMessage.length() > 0)) showStatus(statusMessage);
    }

    /**
     * Repeat mode goes to the service itself and to this playlist, then is stored under
     * REPEAT_MODE_PREFERENCE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_PREFERENCE, repeatMode.name());
                editor.commit();
            }
        }
        if ((statusMessage != null) && (statusMessage.length() > 0)) showStatus(statusMessage);
    }

    private void showStatus(String message) {
        if ((message != null) && (message.length() > 0)) {
            // The toast is made with empty text once. setText then show reuses it for each new
            // message.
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
     * The pause button shows only when the caller says the player is playing and the service is
     * playing this activity's playlist. Example: the service plays another list, so statePlaying
     * true still gives play visible and pause gone. Both buttons are looked up lazily because
     * onStop does not clear them.
     */
    void updatePlayButtons(boolean statePlaying) {
        boolean playing = statePlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) playButton.setVisibility(View.GONE);
            else playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) pauseButton.setVisibility(View.VISIBLE);
            else pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * The index is set on the playlist before the service takes the playlist, so the service
     * starts from the requested track. getListAdapter must already be set, which refreshList does.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.absolveUserInteraction();
            audioService.doubtUserInteraction(false);
            // The intent targets the service's own class and play action, and the track index is
            // passed as an extra.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            // Open the specified item
            intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // And let the service take control of the UI
            trackTitleView = null;
            // Bind to the service if it's not bound yet
            if (!serviceBound) {
                // Marking the bind as pending keeps onStart from issuing a second bind before the
                // connection arrives. When already bound, the labels are refreshed at once.
                bindPending = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    void setTimeText(String text) {
        // The view is looked up lazily. If the layout has no time_current view the text is
        // silently dropped.
        if (null == timeCurrentView) timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null) timeCurrentView.setText(text);
    }

    /**
     * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
     * other value.
     */
    private String getSoundTypeName(int type) {
        String result = "";
        switch (type) {

            case RingtoneManager.TYPE_ALARM: {
                result = getString(R.string.alarm_sound);
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION: {
                result = getString(R.string.notification_sound);
                break;
            }

            case RingtoneManager.TYPE_RINGTONE: {
                result = getString(R.string.ringtone);
                break;
            }

            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return result;
    }

    void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the saved state and the
        // receivers' no_track comparisons still see the latest title.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds an empty playlist for the base folder and puts it in the manager's static slot. It
     * then sends EXPAND with the four track array resource ids and asks for a save afterwards.
     * PLAYLIST_EXPANDED or ERROR later reaches playlistManagerReceiver, which hides the progress
     * indicator.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio41669_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setBaseFolder("Radio41669/radio_playlist_300122_315366_41669")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio41669_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", R.array.Radio41669_track_files);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio41669_track_titles);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio41669_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio41669_track_types);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", RADIO_PLAYLIST_SAVED_FILENAME);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshing();
        } else {
            // If the builder returns null, nothing is sent. The list is refreshed with whatever
            // playlist the activity already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            refreshList(listView);
        }
    }

    /**
     * While the service is active, the text is its now-playing text (unless that equals no_track)
     * followed by the item's shareable URI. Otherwise it comes from buildListeningText for the
     * playlist's current item. If both give nothing, the theme title is used.
     */
    private Intent buildShareIntent() {
        String text = "";
        if ((audioService != null) && audioService.isActive()) {
            String nowPlaying = audioService.getNowPlayingText();
            if ((nowPlaying != null) && (nowPlaying.length() > 0) && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.hasShareableUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            text = buildListeningText(playlist.getCurrentItem());
        }
        String shareText = text.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId)) : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * With the refresh item present the spinner is shown at once. Without it, progressActive
     * remembers the request for onCreateOptionsMenu to replay.
     */
    private void showRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    /**
     * Clears the spinner and the remembered request, so a later onCreateOptionsMenu does not show
     * the spinner again.
     */
    final void hideRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressActive = false;
    }

    /**
     * Does nothing unless the service is playing this activity's playlist. It then sets the seek
     * bar maximum to the duration and shows the position, where -1 becomes "0:00", and syncs the
     * buttons.
     */
    final void updateNowPlaying() {
        if ((audioService != null) && isPlayingPlaylist()) {
            if (audioService.isActive()) {
                // The title is only set while the cached view is null, which holds after playTrack
                // and after onStop cleared it.
                if (null == trackTitleView) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
                if (seekBar != null) seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                String frameStr = "";
                if (position != -1) {
                    frameStr = TimeFormatter.format(position);
                } else {
                    frameStr = "0:00";
                }
                setTimeText(frameStr);
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        // Removing before posting keeps a single pending positionUpdater when this
                        // method runs repeatedly.
                        timeCurrentView.removeCallbacks(positionUpdater);
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the file name, so the playlist itself goes through the manager's
     * static slot before the service is started.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.action.SAVE", null, this, Radio41669_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", RADIO_PLAYLIST_SAVED_FILENAME);
        Radio41669_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Delegates to TimeFormatter so the receivers format positions the same way as
     * updateNowPlaying.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Fixed answers for this screen: position and now-playing text are shown; duration and the
     * audio cache are not.
     */
    static boolean showsDuration() {
        return false;
    }

    static boolean showsPosition() {
        return true;
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    static boolean usesAudioCache() {
        return false;
    }

    /**
     * Always OFF. The playlist receiver applies it to every loaded or expanded playlist, replacing
     * the repeat mode the list came with.
     */
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Returns whether a downloaded copy of the given URI exists.
     */
    boolean isCached(String uri) {
        // Short-circuits before touching the file system, so a missing cache service or an empty
        // URI gives false without a lookup.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the service's current track selected
     * when the new playlist is the same list.
     */
    void adoptPlaylist(Playlist newList) {
        // Nothing happens unless both the service and the new list exist. With no service
        // playlist, the new list is handed over directly.
        if ((audioService != null) && (newList != null)) {
            Playlist currentList = audioService.getPlaylist();
            if (currentList != null) {
                // Static call made before the service's list is compared with this activity's
                // list.
                Playlist.synchronizeState();
                // The comparison uses the activity's playlist field, not newList. When the service
                // already holds that list, the index search is skipped and only the state is
                // copied.
                if (!currentList.sameAs(playlist)) {
                    if (!currentList.isSamePlaylist(newList)) {
                        // If the service is on an unrelated playlist, it keeps it and newList is
                        // not handed over.
                        return;
                    }
                    int trackIndex = currentList.getCurrentIndex();
                    // The service list's index is kept if it points at the item the service
                    // reports as current. Otherwise newList is searched by item, then by URI.
                    // Example: index -1 and a current item found at position 5 of newList gives
                    // trackIndex 5.
                    if ((trackIndex == -1) || !AudioItem.isSameItem(currentList.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem playingTrack = audioService.getCurrentItem();
                        if (playingTrack != null) {
                            trackIndex = newList.indexOf(playingTrack);
                            if (trackIndex == -1) {
                                trackIndex = newList.indexOfUri(playingTrack.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // The index is set only when newList accepts it, so a failed search leaves
                    // newList's own index unchanged.
                    if (newList.isValidIndex(trackIndex)) {
                        newList.setCurrentIndex(trackIndex);
                    }
                }
                // Copies the service's playback state so the adopted list matches what the service
                // is doing.
                newList.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newList);
            audioService.absolveUserInteraction();
        }
    }

    /**
     * Stops the blinking of the time display and shows it.
     */
    void stopTimeBlink() {
        // Only acts when the time view has been looked up. Setting VISIBLE after stopping leaves
        // the time shown whatever phase the blinking stopped in.
        if ((positionTimer != null) && (timeCurrentView != null)) {
            positionTimer.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (positionTimer != null) {
            positionTimer.startBlinking();
        }
    }

    /**
     * cancel(true) also interrupts the task's thread if it is running. The field is left set.
     */
    void cancelCacheSyncTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * The activity is given to the task before execute so the task can reach it while running.
     */
    void startCacheSyncTask() {
        loadTask = new Radio41669CacheSyncTask();
        loadTask.radio = this;
        loadTask.execute();
    }

    /**
     * Zeroes the seek bar, if one is found, and the time text.
     */
    void resetPosition() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // AdManager gets the back press before the default handling, which may finish the
        // activity.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles clicks on the now-playing controls.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Play hands this activity's playlist to the service and starts the current index,
                // or 0 with no playlist. Without a service the click does nothing.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.absolveUserInteraction();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Open the current item
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41669");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this list, prev and next go to the service. Otherwise
                // only the local selection moves and the adapter redraws, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Without a playlist, a toast replaces the move.
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE and shows the matching status
                // toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. Without a playlist the mode
                // counts as OFF, so the first tap selects ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handles the selection of a context menu item.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int menuIndex = item.getItemId();
        // An item id of -1 bypasses the activity's own handling and goes to the superclass.
        if (menuIndex != -1) {
            // The item id carries the list position set in onCreateContextMenu; adding listOffset
            // turns it into a playlist index.
            int index = menuIndex + listOffset;
            switch (item.getGroupId()) {

                case PLAYLIST_CONTEXT_SHARE: {
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem selectedTrack = playlist.getItem(index);
                            if (selectedTrack != null) {
                                // An empty listening text falls back to the theme title. The
                                // chooser is only started when an intent was built.
                                String text = buildListeningText(selectedTrack);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) startActivity(intent);
                    }
                    break;
                }

                case PLAYLIST_CONTEXT_PLAY_NEXT: {
                    // Both play entries start the chosen track at once through playTrack.
                    playTrack(index);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41669");
                    break;
                }

                case PLAYLIST_CONTEXT_PLAY: {
                    playTrack(index);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41669");
                    break;
                }

                case PLAYLIST_CONTEXT_PAUSE: {
                    if (audioService != null) {
                        if (playlist != null) {
                            Playlist servicePlaylist = audioService.getPlaylist();
                            // Pause and stop act only when the service holds this playlist and the
                            // chosen row is its current index. Any other row is ignored.
                            boolean isCurrent = (playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(index));
                            if (isCurrent) {
                                audioService.absolveUserInteraction();
                                audioService.doubtUserInteraction(false);
                                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    break;
                }

                case PLAYLIST_CONTEXT_STOP: {
                    if (audioService != null) {
                        if (playlist != null) {
                            Playlist servicePlaylist = audioService.getPlaylist();
                            boolean isCurrent = (playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(index));
                            if (isCurrent) {
                                audioService.absolveUserInteraction();
                                audioService.doubtUserInteraction(false);
                                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    break;
                }

                case PLAYLIST_CONTEXT_REMOVE: {
                    if (audioService != null) {
                        if (playlist != null) {
                            Playlist servicePlaylist = audioService.getPlaylist();
                            boolean isCurrent = (playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(index));
                            boolean playlistModified = false;
                            if (isCurrent) {
                                audioService.absolveUserInteraction();
                                audioService.doubtUserInteraction(false);
                                // Removing the playing row releases the player first. In both
                                // branches the entry's cache priority is set to 0, and the adapter
                                // redraws only if something changed.
                                audioService.releasePlayer();
                                // Remove any associated download
                                if (audioCacheService != null) {
                                    audioCacheService.setPriority(playlist.getEntry(index), 0);
                                }
                                playlistModified = true;
                            } else {
                                // Remove any associated download
                                if (audioCacheService != null) {
                                    audioCacheService.setPriority(playlist.getEntry(index), 0);
                                    playlistModified = true;
                                }
                            }
                            if (playlistModified) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                }

                case PLAYLIST_CONTEXT_CANCEL_DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem selectedTrack = playlist.getItem(index);
                        if (selectedTrack != null) {
                            // Cancel any pending download, or ask the cache service to delete it
                            if (audioCacheService != null) {
                                // With a bound cache service the download is cancelled directly;
                                // otherwise a DELETE intent is sent to AudioCacheService with the
                                // URI.
                                audioCacheService.cancelDownload(selectedTrack.getUri());
                            } else {
                                Intent delete = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                delete.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", selectedTrack.getUri());
                                startService(delete);
                            }
                        }
                    }
                    break;
                }

                case PLAYLIST_CONTEXT_DELETE_DOWNLOAD: {
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem selectedTrack = playlist.getItem(index);
                        if (selectedTrack != null) {
                            // Delete any downloaded file
                            audioCacheService.deleteCachedFile(selectedTrack.getUri());
                        }
                    }
                    break;
                }

                case PLAYLIST_CONTEXT_DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem selectedTrack = playlist.getItem(index);
                        // Only downloadable items that are not live streams are queued. With no
                        // bound cache service, a DOWNLOAD intent with AUTOPLAY false is started
                        // instead.
                        if ((selectedTrack != null) && selectedTrack.isDownloadable()) {
                            if (!selectedTrack.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(selectedTrack.getUri(), false, false);
                                } else {
                                    Intent download = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    download.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", selectedTrack.getUri());
                                    download.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
                                    startService(download);
                                }
                            }
                        }
                    }
                    break;
                }

                case PLAYLIST_CONTEXT_DOWNLOAD_AND_PLAY: {
                    if (playlist != null) {
                        AudioItem selectedTrack = playlist.getItem(index);
                        if ((selectedTrack != null) && selectedTrack.isDownloadable()) {
                            if (!selectedTrack.getType().isLiveStream()) {
                                // Start the download with autoplay
                                if (audioCacheService != null) {
                                    // Same as the plain download, but autoplay is true on both
                                    // paths and a play event is logged.
                                    audioCacheService.download(selectedTrack.getUri(), false, true);
                                } else {
                                    Intent download = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    download.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", selectedTrack.getUri());
                                    download.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
                                    startService(download);
                                }
                                AnalyticsHelper.sendEvent("Radio", "Play", "Radio41669");
                            }
                        }
                    }
                    break;
                }

                case PLAYLIST_CONTEXT_TRACK_INFO: {
                    if (playlist != null) {
                        AudioItem selectedTrack = playlist.getItem(index);
                        if (selectedTrack != null) {
                            selectedTrack.getType().isLiveStream();
                            // Initiate data gathering
                            pendingTrackInfoItem = selectedTrack;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }

                case PLAYLIST_CONTEXT_RINGTONE: {
                    if (ringtoneEnabled) {
                        // Each sound entry needs its flag as well as setAsSound's own checks.
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }

                case PLAYLIST_CONTEXT_NOTIFICATION_SOUND: {
                    if (notificationSoundEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }

                case PLAYLIST_CONTEXT_ALARM_SOUND: {
                    if (alarmSoundEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }

                default: {
                    // Unknown groups go to the superclass, whose answer becomes the result.
                    handled = super.onContextItemSelected(item);
                    break;
                }
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Replace the controls with the radio set
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            // The stub's layout is swapped for the radio controls before inflating. With inflated
            // id -1 (View.NO_ID) the inflated view keeps its own id.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // parseColor throws IllegalArgumentException for text it cannot parse; the
                        // catch leaves the default color.
                        title.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Set up the handlers for the now-playing controls
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        // Only the play, pause and stop buttons are wired here. Any view left missing by the
        // layout is skipped.
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

        AnalyticsHelper.initialize(this);
        // A theme already chosen is kept; only the sentinel is replaced by the default.
        if (themeId == THEME_NONE) {
            themeId = ThemeHelper.getDefaultTheme(this);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            ThemeHelper.setupHomeButton(supportActionBar, false, sLayoutHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, supportActionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on list rows then open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio41669_background_image);
        }
        View layerView = findViewById(R.id.background_frosting);
        if (layerView != null) {
            // Fixed ARGB color laid over the background image.
            layerView.setBackgroundColor(0x7f333333);
        }

        // If there's state that needs to be restored for this activity, this
        // is where to do it.
        boolean initialized = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            // Track info is either being shown or being gathered
            initialized = (pendingTrackInfoItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            // Restore the now-playing indicators
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                // The title is restored before the service connects, so the label is not blank
                // meanwhile.
                setTrackTitle(statusText);
            }
            // Indicate whether there's a progress action waiting to be presented
            progressActive = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }
        // A pending play never survives recreation.
        refreshPending = false;

        // Start or restart the loader
        if (!Radio41669_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41669_track_types, R.array.Radio41669_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || initialized ? 0 : ONE_DAY_MILLIS);
            } else {
                // Build the playlist from the bundled track arrays
                playlist = new PlaylistBuilder(this).setBaseFolder("Radio41669/radio_playlist_300122_315366_41669")
                        .setTrackResources(this, R.array.Radio41669_track_files, R.array.Radio41669_track_titles, R.array.Radio41669_track_descriptions, R.array.Radio41669_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // While the manager is busy only a fresh start recomputes the flags. After recreation
            // the restored values stand, and the spinner shows if an expansion is running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41669_track_types, R.array.Radio41669_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio41669_PlaylistManager.isExpanding(this)) showRefreshing();
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.onCreate(this);

        AppStarter.start(this);
        // Keep track of the display rotation
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Only recorded when a default display is returned.
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The menu is only filled for a valid playlist index. Every entry carries info.position as
        // its item id so onContextItemSelected can find the row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem selectedItem = playlist.getItem(index);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                // Track info is offered only for a row with an item; a null item gets the generic
                // title and no info entry.
                menu.add(PLAYLIST_CONTEXT_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs isNoTelephony to be true, matching the check in
            // setAsSound.
            if (ringtoneEnabled && isNoTelephony()) {
                menu.add(PLAYLIST_CONTEXT_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(PLAYLIST_CONTEXT_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(PLAYLIST_CONTEXT_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(PLAYLIST_CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {

            case DIALOG_ABOUT:
                result = AboutDialog.createDialog(this);
                break;

            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                // The view is kept in a field because onPrepareDialog fills it on each showing and
                // onSaveInstanceState reads its scroll.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                                                      .setView(trackInfoView)
                                                      .setPositiveButton(android.R.string.ok, new Radio41669DialogClickListener(this))
                                                      .setOnCancelListener(new Radio41669DialogCancelListener(this))
                                                      .create();
                break;
            }

            case DIALOG_GETTING_TRACK_INFO: {
                // Indeterminate progress dialog; its cancel listener is given this activity. The
                // fetch itself starts in onPrepareDialog.
                ProgressDialog dlg = new ProgressDialog(this);
                result = dlg;
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                dlg.setOnCancelListener(new Radio41669TaskCancelListener(this));
                break;
            }

            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider gets the current share intent when the menu is built, so later track
        // changes show only after the menu is rebuilt.
        if (shareActionAvailable) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                Intent shareTransmitter = buildShareIntent();
                shareProvider.setShareIntent(shareTransmitter);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Add a theme menu
        ThemeHelper.inflateCommonMenu(inflater, menu);
        // Use an indeterminate progress bar item to show that a loader is running
        if (needRefreshAction) {
            // refreshMenuItem is kept only when the refresh action is needed. A progress request
            // made before the menu existed is shown now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Make sure we know whether to show the indeterminate progress bar
            if (progressActive) {
                showRefreshing();
            }
        } else {
            refreshMenuItem = null;
            // Without the refresh action the field is nulled, so showRefreshing falls back to
            // remembering the request.
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        AdManager.onDestroy(this);
        super.onDestroy();

        // The track info task is cancelled and the service reference and background drawables are
        // dropped.
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes are skipped; any other tap starts that track and logs a play event.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
            AnalyticsHelper.sendEvent("Radio", "Play", "Radio41669");
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        switch (item.getItemId()) {

            // Repeat items act only with a playlist; otherwise handled stays false and later
            // handlers are tried.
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

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }

            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // The toast is shown whether or not a playlist exists, and the item counts as
                // handled.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }

            case R.id.refresh: {
                // The scroll position is saved before expanding so refreshList can restore it once
                // the new list arrives.
                saveListState();
                // Ask the loader to expand the playlist
                expandPlaylist();
                AnalyticsHelper.sendEvent("Radio", "Refresh", "Radio41669");
                AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);
                handled = true;
                break;
            }

            case R.id.share: {
                Intent intent = buildShareIntent();
                startActivity(intent);
                handled = true;
                break;
            }

            case R.id.shuffle_mode_off: {
                // Neither shuffle case sets handled, so after the mode changes the item also goes
                // to ThemeHelper and then the superclass.
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }

            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }

            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }

        }
        // Items not handled here are offered to ThemeHelper for the common theme menu, then to the
        // superclass.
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
        // The list state is saved on every pause so a later refreshList restores the scroll.
        saveListState();
        retainingConfiguration = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Fields are filled only while showingTrackInfo is set. Each optional field's heading,
            // line and text are shown when it has text and hidden when it is empty.
            if (showingTrackInfo) {
                if(trackInfoView != null) {
                    TextView textView;
                    // Track Title
                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if(textView != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            textView.setText(trackInfoTitle);
                        } else {
                            // A missing title still shows a line, with the no-title text.
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // Artist
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                        if (artistLine != null) artistLine.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    // Album
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                        if (albumLine != null) albumLine.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    // Year
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                        if (yearLine != null) yearLine.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    // Shoutcast URL
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    // Description
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // Set the scroll position
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posting defers the scroll until the scroll view has laid out its
                                // new text.
                                scrollView.post(new Radio41669ScrollPositionRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // Live streams are queried remotely by URI. Other items are read from an asset
                // file or by URI, and each task is kept in trackInfoTask so onDestroy can cancel
                // it.
                if (item.getType().isLiveStream()) {
                    // Get the track info from the stream
                    pendingTrackInfoItem = item;
                    StatsInfoCallback callback = new StatsInfoCallback(this, item);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(new String[] { item.getUri() });
                } else {
                    // Try to get the track info from the file
                    pendingTrackInfoItem = item;
                    Radio41669TrackInfoMetadataListener callback = new Radio41669TrackInfoMetadataListener(this, item);
                    if (item.isAsset()) {
                        ExtractMetadataTask task = new ExtractMetadataTask(callback);
                        trackInfoTask = task;
                        try {
                            // Open the asset file
                            String baseName = item.getUri();
                            String folderName = (playlist != null) ? playlist.getFolder() : null;
                            String assetName = null;
                            // An asset path is "folder/uri" when the playlist has a folder, else
                            // the bare URI. Example: folder "a", uri "b.mp3" gives "a/b.mp3".
                            if ((folderName != null) && (!"".equals(folderName))) {
                                assetName = folderName + "/" + baseName;
                            } else {
                                assetName = baseName;
                            }
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetName) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If the asset cannot be opened, the pending state is cleared and the
                            // error runnable is posted rather than run inline, so it runs after
                            // this callback returns.
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Radio41669TrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        InfoLoadTask task = new InfoLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                if (mainHandler != null) {
                    // With no pending item, the failure runnable is posted and a tracker event is
                    // logged.
                    mainHandler.post(new Radio41669TrackInfoFailureRunnable(this));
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
        // Only expandable playlists are refreshed here. An EXPANDED status expands again, a SAVED
        // status reloads with one day's max age, and other statuses do nothing.
        if (playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus status = Radio41669_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is applied in onResume, after the list has been refilled.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            // Cleared after use so the same state is not applied on every resume.
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        AdManager.onResume(this);
    }

    /**
     * Called by the system, as part of destroying an
     * activity due to a configuration change, when it is known that a new
     * instance will immediately be created for the new configuration.  You
     * can return any object you like here, including the activity instance
     * itself, which can later be retrieved by calling
     * {@link #getLastNonConfigurationInstance()} in the new activity
     * instance. If null is returned (the default) then the activity will
     * not be recreated later, so you can not maintain state.  This function
     * is called purely as an optimization; your activity will still be able to
     * save its state in {@link #onSaveInstanceState} and restored in either 
     * {@link #onCreate} or {@link #onRestoreInstanceState(Bundle)}.
     * 
     * <p>Note: it is recommended if possible to use any one of the
     * onSaveInstanceState() or related save methods to save the state of
     * the instance rather than this method.  This is because the system can not
     * guarantee that this method will be called in all cases, or maintain
     * the value across core versions; an example is turning the screen off and on, 
     * where your activity may be killed outright but the lifetime of this method 
     * is tied to the process lifetime.  As a general rule, this should only be 
     * used to retain state during an orientation change (thus no objects here
     * should care about multithreaded locking or whether the instance is a view,
     * context instance, or theme limited).</p>
     * 
     * @return Any Object caller will ask for in recreation, null is returned by default.
     * 
     * @see #onSaveInstanceState(Bundle)
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list's own state is saved beside the explicit keys for onRestoreInstanceState.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingTrackInfoItem);
        }
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    // The scroll is read from the live dialog view and also stored in
                    // trackInfoScrollY for this instance.
                    int y = scrollView.getScrollY();
                    trackInfoScrollY = y;
                    outState.putInt(KEY_TRACK_INFO_SCROLL_Y, y);
                }
            }
        }

        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        // progressActive is stored so a spinner wanted before the menu existed is shown again
        // after recreation.
        outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, progressActive);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        // Save the current now-playing indicators
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);
        // Theme is reapplied and the player type refreshed on each start.
        ThemeHelper.updateActionBar(getSupportActionBar(), themeId);
        // Get the player type preference
        playerType = PodcastPreferences.getPlaybackMode(this);
        // Bind to the audio service
        if (!serviceBound && !bindPending) {
           // Binding starts the service if needed (BIND_AUTO_CREATE). bindPending blocks a second
           // bind until onStop resets the flags.
           bindPending = true;
           Intent startIntent = new Intent("com.mivorio.dev315366.app300122.audio.action.START", null, this, AudioService.class);
           startIntent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
           bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Make sure the UI updates while an item is playing
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio41669$AudioServiceReceiver(this);
            // Each receiver is registered only when its field is null, which holds on first start
            // and after onStop nulled it, so no receiver is registered twice.
            if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
        }
        // Listen for ringtone results
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio41669$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) registerReceiver(setRingtoneReceiver, filter);
        }
        // Update the UI when the playlist changes
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio41669$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, filter);
        }
        // Refreshes the labels in case playback changed while the screen was stopped.
        updateNowPlaying();
        AnalyticsHelper.onActivityStart(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Radio41669_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // And disconnect the player service
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(positionUpdater);
        }
        // Unbinding also covers a bind that is still pending, since bindService was already
        // called. Both flags reset so the next onStart binds again.
        if (serviceBound || bindPending) {
            unbindService(playerConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are nulled so the next updateNowPlaying and setters look them up again and
        // reset the title from the service.
        trackTitleView = null;
        seekBar = null;
        // The spinner and any remembered request are cleared, so a restarted screen does not show
        // a stale indicator.
        hideRefreshing(); // Hide any running indicator
        AdManager.onStop(this);
        AnalyticsHelper.onActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
