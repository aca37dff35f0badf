/*
 * A list screen for one radio playlist, with play/pause/stop controls, a track-info dialog,
 * sharing and set-as-ringtone actions. onCreate builds the views and either asks
 * Radio41675_PlaylistManager for an expandable playlist or builds the playlist from resource
 * arrays. onStart binds AudioService and registers three receivers, which call back into the
 * package-private helpers and fields here. Commands reach the service as started intents whose
 * actions the service supplies. onStop saves, unbinds and unregisters, so every service path must
 * handle audioService being null.
 */
package com.mivorio.dev315366.app300122;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * Acts as its own click listener for the control panel buttons. Row taps and context menu choices
 * come through the list activity callbacks.
 */
public class Radio41675 extends SherlockListActivity implements View.OnClickListener {
    // Context menu group ids
    private static final int SET_AS_RINGTONE = 1;
    /**
     * These group ids choose the action in onContextItemSelected, and the item id carries the row
     * position. onCreateContextMenu adds items only for track info, ringtone, notification sound,
     * alarm sound and share.
     */
    private static final int SET_AS_NOTIFICATION_SOUND = 2;
    private static final int SET_AS_ALARM_SOUND = 3;
    private static final int SHARE_TRACK = 4;
    private static final int SHOW_TRACK_INFO = 6;
    private static final int DOWNLOAD_AND_PLAY = 11;
    private static final int DOWNLOAD = 12;
    private static final int CANCEL_DOWNLOAD = 13;
    private static final int PLAY = 14;
    private static final int PLAY_FROM_CACHE = 15;
    private static final int PAUSE = 16;
    private static final int STOP = 17;
    private static final int CLEAR_BUFFER = 18;
    private static final int DELETE_TRACK = 19;

    // Dialog ids
    private static final int ABOUT_DIALOG = 0;
    /**
     * These ids are used with showDialog. Preparing the progress dialog starts the metadata fetch,
     * and the info dialog shows the fields that the fetch filled in.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    private static boolean sLoggingEnabled = true;
    /**
     * A single shared checker decides whether the action bar's home button works as Up for the
     * "list" screen.
     */
    private static HomeUpChecker homeUpChecker = new HomeUpChecker();
    private Radio41675$PlaylistManagerReceiver playlistManagerReceiver;
    private CacheStateRefreshTask radioTask;
    /**
     * -1 means no theme has been chosen yet. onCreate replaces it with ThemeHelper's default
     * before the action bar is themed.
     */
    int themeId = -1;
    /**
     * The vertical scroll offset of the track-info dialog. It is saved with the instance state and
     * applied again once the description has been laid out.
     */
    int trackInfoScrollY;
    /**
     * Read again from PodcastPreferences in each onStart.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * One Toast is reused, so repeated shuffle or repeat changes replace the message on screen
     * instead of queuing new toasts.
     */
    private Toast toast = null;

    /**
     * These texts fill the track-info dialog. A null or empty value hides that row, and the title
     * falls back to track_has_no_title. All of them are saved and restored with the instance
     * state.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * The last title passed to setTrackTitle. The receivers compare it with the "no track" string,
     * and it is saved so the title comes back after the activity is recreated.
     */
    String statusText;

    /**
     * The item whose info the progress dialog is fetching. It is saved as "GettingTrackInfo", so a
     * rotation during the fetch can start it again.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask infoTask;
    /**
     * True when the track resources point to expandable storage. The playlist then comes from the
     * manager's load or expand actions, not from building it in place.
     */
    private boolean playlistExpandable;
    /**
     * Read by refreshList. When it is true and both a playlist and a service exist, refreshList
     * may start track 0 and then clears the flag.
     */
    boolean needsListRefresh;
    boolean blinkOn;
    private boolean retainingInstance;
    /**
     * The list scroll state from onRestoreInstanceState. onResume applies it once and then drops
     * it.
     */
    private Parcelable listState;
    /**
     * Non-null only after onCreateOptionsMenu has kept the refresh item. showProgress and
     * hideProgress put a spinner on it or remove it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the menu existed. onCreateOptionsMenu acts on it, and
     * it is saved across recreation.
     */
    private boolean startProgressWhenActionReady;
    private boolean needRefreshAction;
    /**
     * Added to row positions to get playlist indices. For example, row 3 maps to playlist index 3
     * + listOffset.
     */
    private int listOffset;
    Playlist playlist;
    AudioCache playbackHelper;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    AudioService audioService;
    private Radio41675$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    /**
     * Null while the cache service is not connected. Download and delete then fall back to
     * starting AudioCacheService with an intent.
     */
    AudioCacheService cacheService;
    private Radio41675$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Together with bindingService, this stops onStart from binding twice. onStop unbinds if
     * either flag is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean bindingService = false;
    /**
     * These flags gate both the context menu items and their handlers, so a disabled action is
     * neither offered nor carried out.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;
    boolean cacheBindingRequested = false;
    /**
     * Used to post error runnables from onPrepareDialog so they run after dialog preparation
     * returns.
     */
    private final Handler uiHandler = new Handler();
    private int rotation = -1;
    /**
     * The audio connection is passed to bindService in onStart and playTrack, and to unbindService
     * in onStop.
     */
    private ServiceConnection audioServiceConnection = new Radio41675PlayerServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio41675CacheServiceConnection(this);
    /**
     * Drives the blinking of the time label through startTimeBlinking and stopTimeBlinking.
     */
    ProgressTicker progressUpdater = new ProgressTicker(new Radio41675BlinkIndicatorTask(this));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below. Otherwise the controls stub, the
        // buttons and the list cannot be found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        final ViewStub musicControls;
        
        // The controls stub is replaced by the radio_controls layout. If inflating returns
        // nothing, the stub is hidden so no empty space stays behind.
        musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            musicControls.setInflatedId(-1); // no id needed for inflated layout
            View inflated = musicControls.inflate();
            if (inflated == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView trackTitleText = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitleText != null) {
                    try {
                        // parseColor throws IllegalArgumentException on a malformed color string.
                        // The exception is swallowed, so the title keeps the layout's own color.
                        trackTitleText.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        
        // The buttons are cached here and also looked up lazily by updatePlayButtons. This call
        // also makes this activity their click handler.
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
        
        AnalyticsHelper.initialize(this);
        // A theme already set before onCreate is kept. Only the -1 marker is replaced by the
        // default.
        if (themeId == -1) {
            themeId = ThemeHelper.getDefaultTheme(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupHomeButton(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }
        ListView list = getListView();
        // Long presses on list rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio41675_background_image);
        }
        final View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // Draws a translucent color over the background image.
            frostingView.setBackgroundColor(0x7f333333);
        }

        // True when the info dialog was open or info was being fetched at save time. The playlist
        // is then loaded with max age 0 instead of one day.
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = showingTrackInfo || pendingTrackItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restores the title right away, so it appears before the service reconnects and
            // refreshes it.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsListRefresh = false;
        // If the manager is not loading or expanding, this decides where the playlist comes from.
        // Otherwise a job is already running: only the flags are recomputed on a fresh start, and
        // the spinner is shown if that job is an expansion.
        if (!Radio41675_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41675_track_types, R.array.Radio41675_track_files);
            if (playlistExpandable) {
                // Expandable playlists keep the refresh menu item, so the user can expand the
                // playlist again by hand.
                this.needRefreshAction = true;
                long maxAge = showingTrackInfo || restoringTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built directly from the resource arrays, with
                // repeat off and the stored shuffle mode, and it is shown at once.
                playlist = new PlaylistBuilder(this)
                    .setBaseFolder("Radio41675/radio_playlist_300122_315366_41675")
                    .setTrackResources(this, R.array.Radio41675_track_files, R.array.Radio41675_track_titles, R.array.Radio41675_track_descriptions, R.array.Radio41675_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClass(getClass().getName())
                    .build();
                refreshList(list);
            }
        } else {
            // After a recreation these flags come from the saved bundle. Only a first start works
            // them out from resources.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41675_track_types, R.array.Radio41675_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio41675_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        
        // The hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AdManager.onCreate(this);
        AppStarter.start(this);

        // Stores the display rotation at creation. The display is null-checked before it is read.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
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
    protected void onDestroy() {
        // AdManager runs before the superclass teardown, and the cleanup below runs after it.
        AdManager.onDestroy(this);
        super.onDestroy();
        // Cancels any running track-info fetch and forgets the pending item, so nothing is left
        // waiting after destroy.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        this.audioService = null;
        // Removes both drawables from the background view and drops the reference to it.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    // Handles clicks on control panel buttons (Play, Stop, etc.)
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play gives the activity's playlist to the service and starts its play action at the
            // playlist's current index, or at 0 without a playlist, with player type 3. Nothing
            // happens while the service is unbound.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.absolveUserInteraction();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41675");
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
                // If the service is playing this playlist, it moves the track itself. Otherwise
                // only the local selection moves and the list redraws its highlight, or a toast
                // reports that there is no playlist.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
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
                // Any mode other than SEQUENTIAL is treated as shuffle, so this tap switches back
                // to sequential.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap moves repeat from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With
                // no playlist the cycle starts at OFF, so the first tap picks ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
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
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = false;
        int menuItemIndex = 0;
        Intent intent;

        // The item id is the row position that onCreateContextMenu used. An id of -1 skips every
        // action and goes straight to the superclass.
        menuItemIndex = menuItem.getItemId();
        if (menuItemIndex != -1) {
            // Turns the row position into the playlist index that all cases below use.
            menuItemIndex += listOffset;
            switch (menuItem.getGroupId()) {
                case SET_AS_RINGTONE:
                    // The enable flag is checked again here, so the handler does nothing if the
                    // flag is off.
                    if (ringtoneEnabled) {
                        setTrackAs(menuItemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case SET_AS_NOTIFICATION_SOUND:
                    if (notificationEnabled) {
                        setTrackAs(menuItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case SET_AS_ALARM_SOUND:
                    if (alarmEnabled) {
                        setTrackAs(menuItemIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_TRACK:
                    if (shareEnabled) {
                        intent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(menuItemIndex);
                            if (item != null) {
                                String shareText = describeTrack(item);
                                // describeTrack returns an empty string when the item has neither
                                // a title nor a URI. The text then falls back to "listening to"
                                // followed by the app's title.
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case SHOW_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(menuItemIndex);
                        if (item != null) {
                            item.getType().isLiveStream();
                            // The item is stored before showDialog, because onPrepareDialog for
                            // the progress dialog reads pendingTrackItem to start the fetch.
                            pendingTrackItem = item;
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                case PLAY:
                    playTrack(menuItemIndex);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41675");
                    break;
                case PLAY_FROM_CACHE:
                    playTrack(menuItemIndex);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41675");
                    break;
                case DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(menuItemIndex);
                        // Live streams and items that cannot be downloaded are skipped. A
                        // connected cache service is called directly with autoplay on; otherwise
                        // AudioCacheService is started with an intent that carries the URI and
                        // AUTOPLAY true.
                        if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item.getUri(), false, true);
                            } else {
                                Intent downloadAndPlayIntent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadAndPlayIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", item.getUri());
                                downloadAndPlayIntent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
                                startService(downloadAndPlayIntent);
                            }
                            AnalyticsHelper.sendEvent("Radio", "Play", "Radio41675");
                        }
                    }
                    break;
                case PAUSE:
                    if (audioService != null && playlist != null) {
                        // Pause applies only when this playlist is the service's playlist and the
                        // row is its current index. Pausing another row does nothing.
                        boolean isActiveTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex);
                        if (isActiveTrack) {
                            // The service's interaction flags are reset by calling absolve and
                            // then doubt with false before the command is sent. Stop and
                            // clear-buffer use the same sequence.
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case STOP:
                    if (audioService != null && playlist != null) {
                        boolean isActiveTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex);
                        if (isActiveTrack) {
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case CLEAR_BUFFER:
                    if (audioService != null && playlist != null) {
                        boolean active;
                        // For the active track, clearing the buffer releases the player first.
                        // When the row is active or the cache service is connected, the entry's
                        // cache priority is set to 0 if that service is connected, and the rows
                        // are redrawn.
                        active = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex);
                        if (active) {
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
                            audioService.releasePlayer();
                        }
                        if (active || cacheService != null) {
                            if (cacheService != null) {
                                cacheService.setPriority(playlist.getEntry(menuItemIndex), 0);
                            }
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case DELETE_TRACK:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(menuItemIndex);
                        if (item != null) {
                            if (cacheService != null) {
                                // A connected cache service deletes the cached file directly.
                                // Otherwise the DELETE action is sent with the item's URI.
                                cacheService.deleteCachedFile(item.getUri());
                            } else {
                                intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case DOWNLOAD:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(menuItemIndex);
                        if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if (cacheService != null) {
                                // This is the same as download-and-play, but with autoplay off.
                                cacheService.download(item.getUri(), false, false);
                            } else {
                                intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CANCEL_DOWNLOAD:
                    // Cancelling needs a connected cache service. There is no intent fallback, so
                    // while unbound the choice does nothing.
                    if (playlist != null && cacheService != null) {
                        AudioItem item = playlist.getItem(menuItemIndex);
                        if (item != null) {
                            cacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                default:
                    // An unknown group goes straight to the superclass and skips the handled flag
                    // below.
                    return super.onContextItemSelected(menuItem);
            }
            // Every known group counts as handled, even when its flag or null checks meant it did
            // nothing.
            handled = true;
        }
        if (!handled) {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int menuItemIndex;

        // The same offset as in the context menu turns the tapped row into a playlist index. A
        // negative index plays nothing.
        menuItemIndex = listOffset + position;
        if (menuItemIndex >= 0) {
            playTrack(menuItemIndex);
            AnalyticsHelper.sendEvent("Radio", "Play", "Radio41675");
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider gets its intent once, when the menu is created. While
        // shareActionEnabled is false, the share item is removed from the menu.
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ThemeHelper.inflateCommonMenu(inflater, menu);
        // The refresh item stays only for expandable playlists. A spinner that was requested
        // before the menu existed is shown now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                showProgress();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first, so refreshList can restore it after the
                // expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                AnalyticsHelper.sendEvent("Radio", "Refresh", "Radio41675");
                AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);
                handled = true;
                break;

            case R.id.share:
                Intent intent = buildShareIntent();
                startActivity(intent);
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            // The shuffle items leave handled false, so after the mode is set the item is also
            // passed to ThemeHelper and then to the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists. Without one they
                // fall through to ThemeHelper.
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
        }
        // Items not handled here go to the shared theme menu first and then to the superclass.
        if (!handled) {
            handled = ThemeHelper.handleMenuItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info;

        // The cast holds because only the list view was registered for context menus in onCreate.
        info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = info.position + listOffset;
        // An index outside the playlist adds no items. Each item added stores the row position as
        // its id, and onContextItemSelected adds listOffset back.
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem trackItem = playlist.getItem(trackIndex);
            if (trackItem != null) {
                menu.setHeaderTitle(trackItem.getTitle());
                menu.add(SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone item also needs a phone radio. A missing TelephonyManager counts as
            // having one.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(SET_AS_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(SET_AS_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        LayoutInflater inflater;
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO_PROGRESS:
                // An indeterminate spinner is shown while metadata loads. Cancelling it goes to
                // StreamMetadataCancelListener.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new StreamMetadataCancelListener(this));
                break;

            case DIALOG_TRACK_INFO:
                inflater = LayoutInflater.from(this);
                // The inflated view is kept in a field so that onPrepareDialog and
                // onSaveInstanceState can reach its children.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new StreamDialogButtonListener(this))
                        .setOnCancelListener(new StreamDialogDismissListener(this));
                dialog = builder.create();
                break;

            case ABOUT_DIALOG:
                dialog = AboutDialog.createDialog(this);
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
            // The info dialog is filled only while showingTrackInfo is set. Each section shows its
            // heading, divider and text when its value is non-empty, and hides all three
            // otherwise.
            if (showingTrackInfo) {
                if (trackInfoView != null) {

                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                            // The scroll is posted so it runs after layout, when the description's
                            // height is known. Scrolling earlier would clamp the saved offset.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                        public void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                });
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

            }
        } else if (id == DIALOG_TRACK_INFO_PROGRESS) {
            // Preparing the progress dialog starts the fetch for the pending item. Live streams
            // use RemoteTrackInfoTask, asset items use ExtractMetadataTask, and all other items
            // use InfoLoadTask.
            if (pendingTrackItem != null) {
                final AudioItem audioItem = pendingTrackItem;
                if (audioItem.getType().isLiveStream()) {
                    pendingTrackItem = audioItem;
                    Radio41675ShoutcastInfoCallback shoutcastCallback = new Radio41675ShoutcastInfoCallback(this, audioItem);
                    infoTask = new RemoteTrackInfoTask(shoutcastCallback);
                    String uri = audioItem.getUri();
                    ((RemoteTrackInfoTask) infoTask).execute(uri);
                } else {
                    pendingTrackItem = audioItem;
                    Radio41675MediaMetadataCallback mediaCallback = new Radio41675MediaMetadataCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        infoTask = new ExtractMetadataTask(mediaCallback);
                        try {
                            String fileName = audioItem.getUri();
                            String folderName = playlist != null ? playlist.getFolder() : null;
                            // The asset path joins the playlist folder and the file name. For
                            // example, folder "radio" and file "a.mp3" give "radio/a.mp3", while a
                            // null or empty folder gives just "a.mp3".
                            String assetPath = folderName != null && !"".equals(folderName) ? folderName + "/" + fileName : fileName;
                            ((ExtractMetadataTask) infoTask).execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and the pending item are
                            // cleared. The error runnable is posted, so it runs after dialog
                            // preparation has finished.
                            e.printStackTrace();
                            infoTask = null;
                            pendingTrackItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Radio41675ShowTrackInfoErrorRunnable(this, audioItem));
                            }
                        }
                    } else {
                        infoTask = new InfoLoadTask(mediaCallback);
                        String uri = audioItem.getUri();
                        ((InfoLoadTask) infoTask).execute(uri);
                    }
                }
            } else {
                // When there is no pending item, an error runnable is posted and an analytics
                // event records the missing item.
                if (uiHandler != null) {
                    uiHandler.post(new Radio41675UnableToGetTrackInfoRunnable(this));
                }
                AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == ABOUT_DIALOG) {
            // The about dialog's analytics notice is updated each time the dialog is shown.
            AboutDialog.updateAnalyticsNotice(dialog);
        }
    }

    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        // The scroll position and current track are stored on every pause, so a later refreshList
        // can put the list back where it was.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are re-synced, based on the manager's stored status. EXPANDED
        // triggers a new expansion, SAVED reloads with a one-day max age, and any other status
        // does nothing.
        if (playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus status = Radio41675_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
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
        // The saved scroll state is applied once, after the list has its adapter, and is then
        // cleared so a later resume does not jump back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set when the activity is about to be recreated. onPause clears it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in the field, so onResume can apply it if the activity
        // resumes without being recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the info dialog is showing. Otherwise
        // no offset is written, and onCreate reads it as 0.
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);
        ThemeHelper.updateActionBar(getSupportActionBar(), themeId);
        playbackMode = PodcastPreferences.getPlaybackMode(this);
        // Binding is started only when the service is neither bound nor being bound. The START
        // action carries player type 3, and BIND_AUTO_CREATE creates the service if needed.
        if (!serviceBound && !bindingService) {
            bindingService = true;
            Intent intent = new Intent("com.mivorio.dev315366.app300122.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is registered only if it is not already present, so a start cannot
        // register it twice. onStop sets the fields back to null.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio41675$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio41675$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio41675$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Nothing changes here until audioService is set, because refreshPlaybackUi checks for a
        // bound service first.
        refreshPlaybackUi();
        AnalyticsHelper.onActivityStart(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves unless the manager is already saving or expanding, so an ongoing job is not
        // overwritten.
        if (playlistExpandable && !Radio41675_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (radioTask != null) {
            radioTask.cancel(true);
            radioTask = null;
        }
        // Removes any pending progress update posted on the time view, so no ticks run while
        // stopped.
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressRunnable);
        }
        // Unbinding also covers a bind that is still in progress. Both flags are cleared so
        // onStart binds again.
        if (serviceBound || bindingService) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingService = false;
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
        // The cached views are dropped so they are looked up again after a restart. A null title
        // view also makes refreshPlaybackUi reset the title from the service.
        trackTitleView = null;
        seekBar = null;
        // This also clears the pending spinner request.
        hideProgress();
        AdManager.onStop(this);
        AnalyticsHelper.onActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Builds a playlist without track resources and places it in the manager's static slot. The
     * intent then sends the resource array ids, the JSON file name and save-after-expanding to the
     * manager's EXPAND action. The PLAYLIST_EXPANDED handler in the receiver reads the slot and
     * hides the spinner.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio41675_PlaylistManager.class);
        Playlist p = new PlaylistBuilder(this)
            .setBaseFolder("Radio41675/radio_playlist_300122_315366_41675")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwnerClass(getClass().getName())
            .build();


        if (p != null) {
            Radio41675_PlaylistManager.setCurrentPlaylist(p);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", R.array.Radio41675_track_files);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio41675_track_titles);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio41675_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio41675_track_types);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41675_playlist.json");
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showProgress();
        } else {
            // If no playlist could be built, the user sees a toast and the list is redrawn with
            // the current playlist.
            Toast.makeText(Radio41675.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView list = getListView();
            refreshList(list);
        }
    }

    final PlaylistMode getPlaylistMode() {
        // The mode is looked up in this order: stored preference, the screen's playlist, the bound
        // service, then SEQUENTIAL. A stored name that is not a PlaylistMode constant makes
        // valueOf throw.
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else {
                mode = (audioService != null) ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void saveListPosition() {
        View child;
        int index;
        int top;

        // Stores the first visible row and the pixel offset of its top. For example, row 5
        // scrolled 12 pixels above the list top is stored as index 5 and top -12, which
        // refreshList passes to setSelectionFromTop.
        index = getListView().getFirstVisiblePosition();
        child = getListView().getChildAt(0);
        top = child == null ? 0 : child.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // The playlist's player state and current index are saved under the same
                    // preferences as the scroll position.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * This compares playlists only, not playback state. It is true when the service is bound, a
     * playlist exists, and isSamePlaylist matches the service's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioServicePlaylist));
    }


    private boolean hasTelephony() {
        TelephonyManager tm;
        boolean hasPhone;

        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // If no TelephonyManager is available, the device is treated as a phone. Only
        // PHONE_TYPE_NONE counts as having no telephony.
        hasPhone = tm == null ? true : tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasPhone;
    }

    private Intent buildShareIntent() {
        Intent intent;
        String shareText = "";

        // While the service is active, the text is "listening to" plus the now-playing text,
        // unless that text is empty or the placeholder. A space and the current item's URI are
        // added when it is shareable. Otherwise the playlist's current item is described. The app
        // title is the last fallback.
        if (audioService != null && audioService.isActive()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem activeItem = audioService.getCurrentItem();
            if (activeItem != null && activeItem.hasShareableUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += activeItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = describeTrack(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId));
        }
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    private void setTrackAs(int index, int ringtoneType) {
        Intent intent;

        // first check for external storage -- needed to create a ringtone
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem trackItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (trackItem != null) {
                    if (trackItem.getType().isLiveStream())  {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", trackItem);
                            intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    private String getRingtoneTypeName(int ringtoneType) {
        String typeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            default:
                // Only the alarm, notification and ringtone types have names. Any other value
                // throws IllegalArgumentException.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * The mode goes to the service and the local playlist, and is then stored under REPEAT_MODE.
     * The toast appears only for non-empty text, so menu choices that pass null change the mode
     * without a message.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private void setPlaylistMode(PlaylistMode mode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        // The service's playlist object is updated separately, because it can be a different
        // instance from the screen's playlist.
        Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            // The toast is created once with empty text, and each later message only replaces its
            // text before showing it.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Asks the manager's LOAD action to read the JSON file, subject to the given max age. The
     * result comes back to the receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.action.LOAD", null, this, Radio41675_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41675_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    void refreshList(ListView list) {
        if (list != null) {
            // The first call creates the adapter. Later calls give the existing adapter the new
            // playlist instead of replacing it.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio41675));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll position written by saveListPosition, or the top of the list if
            // nothing was saved.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Start the first track when the service is idle or paused on another playlist
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    void updatePlayButtons(boolean playing) {
        // The pause button appears only when playing and this playlist is the service's playlist.
        // Otherwise the play button appears, so exactly one of the two is visible whenever both
        // are found.
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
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

    boolean isTrackCached(String uri) {
        // Returns false when the cache service is unbound or the URI is null or empty. Otherwise
        // it checks whether the service's local path for the URI exists on disk.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getLocalPath(uri)).exists();
    }

    void playTrack(int index) {
        if (playlist != null) {
            // The selection moves even when the service is unbound, so the list shows the chosen
            // row.
            playlist.setCurrentIndex(index);
        }
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.absolveUserInteraction();
            audioService.doubtUserInteraction(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the title view makes refreshPlaybackUi read the new now-playing text.
            trackTitleView = null;
            // If the service was started but is not yet bound, it is bound with the same intent.
            // Otherwise the UI is refreshed at once.
            if (!serviceBound) {
                bindingService = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    // Hands the freshly loaded playlist to the audio service, keeping the service's current track selected
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                // If the service's playlist is a different object but the same playlist as the new
                // one, the service's current track is carried over. When that index is missing or
                // no longer points at the service's current item, the item is looked up by
                // identity and then by URI. For example, a service at index 4 whose item now sits
                // at 2 ends at 2.
                Playlist.synchronizeState();
                if (!audioServicePlaylist.sameAs(playlist)) {
                    if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        // A service on an unrelated playlist keeps it, and nothing is handed over.
                        return;
                    }
                    int currentTrack = audioServicePlaylist.getCurrentIndex();
                    if (currentTrack == -1 || !AudioItem.isSameItem(audioServicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrack = newPlaylist.indexOf(currentItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The new playlist copies the service's playback state before it replaces the
                // service's playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.absolveUserInteraction();
        }
    }

    void setCurrentTime(String time) {
        // The time view is looked up lazily and cached. If it is not in the layout, the call does
        // nothing.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    void setTrackTitle(String title) {
        // statusText is updated even when no title view exists, so the text can still be saved and
        // compared by the receivers.
        this.statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Stops the time view blinking and shows it, only once the time view has been found.
     */
    void stopTimeBlinking() {
        if (progressUpdater != null && currentTimeView != null) {
            progressUpdater.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void resetProgress() {
        // The seek bar is looked up lazily, like the time view, before both are reset to zero.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    void startTimeBlinking() {
        // Unlike stopTimeBlinking, this does not need the time view to have been found.
        if (progressUpdater != null) {
            progressUpdater.startBlinking();
        }
    }

    void cancelCacheSyncTask() {
        // The task is cancelled but its reference is kept until onStop or the next start replaces
        // it.
        if (radioTask != null) {
            radioTask.cancel(true);
        }
    }

    void startCacheSyncTask() {
        radioTask = new CacheStateRefreshTask();
        // The task's radio field is set before execute so that it can call back into this
        // activity.
        radioTask.radio = this;
        radioTask.execute();
    }

    private void showProgress() {
        // With the refresh item present, its action view becomes an indeterminate spinner and the
        // pending request is cleared.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenActionReady = false;
        } else {
            // The action bar is not ready yet; show the progress once the menu is created
            startProgressWhenActionReady = true;
        }
    }

    final void hideProgress() {
        // The pending flag is cleared even without a menu, so a later onCreateOptionsMenu does not
        // start a spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenActionReady = false;
    }

    final void refreshPlaybackUi() {
        // This does nothing unless the bound service is on this playlist. If the service is not
        // active, only the time is reset to 0:00.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                // The title is set only when the title view has not been cached yet. That is the
                // case after onStop, after playTrack, or on the first refresh.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                if (seekBar == null) {
                    seekBar = (SeekBar) findViewById(R.id.seekbar);
                }
                if (seekBar != null) {
                    seekBar.setMax(audioService.getDuration());
                }
                // A position of -1 means none is known, and the label shows 0:00.
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    // The earlier update is removed before a new one is posted one second later,
                    // so repeated refreshes never queue duplicate progress ticks.
                    currentTimeView.removeCallbacks(progressRunnable);
                    currentTimeView.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.action.SAVE", null, this, Radio41675_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41675_playlist.json");
        // The playlist is put into the manager's static slot before the SAVE action starts, so the
        // service saves this playlist.
        Radio41675_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private View trackInfoView;

    /**
     * Read by onPrepareDialog and onSaveInstanceState, and restored in onCreate.
     */
    boolean showingTrackInfo;

    /**
     * Posted on currentTimeView to move the progress forward while playing. onStop removes it.
     */
    Runnable progressRunnable = new Radio41675ProgressUpdateTask(this);

    /**
     * Looked up lazily by setCurrentTime. It also hosts the posted progress runnable.
     */
    TextView currentTimeView;

    /**
     * Cleared in onStop so it is looked up again after a restart.
     */
    SeekBar seekBar;

    private String describeTrack(AudioItem audioItem) {
        // A track titled "Song" with artist "A", no album and year "1999" gives "Song (A, 1999)",
        // plus a space and the URI if it is shareable. The result is wrapped in the listening_to
        // string.
        String details = "";
        if (audioItem != null) {
            details = audioItem.getTitle();
            if (details != null && details.length() > 0) {
                String artist = audioItem.getTrackArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    details += " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasAlbum) {
                        details += album;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasYear) {
                        details += year;
                    }
                    details += ")";
                }
                if (audioItem.hasShareableUri()) {
                    if (details.length() > 0) {
                        details += " ";
                    }
                    details += audioItem.getUri();
                }

            } else if (audioItem.getUri() != null && audioItem.getUri().length() > 0) {
                details = audioItem.getUri();
            } else {
                details = "";
            }
        }
        return details.length() > 0 ? getString(R.string.listening_to, details) : "";
    }


}
