/*
 * Runs the radio playlist screen. It builds or loads a playlist, shows it in a list, and drives
 * the audio and cache services through service intents from buttons, list taps, the options menu
 * and the context menu. Loading and expansion run in Radio41673_PlaylistManager, which reports
 * back through broadcasts. The playlist, the service references and several view fields are shared
 * with the receiver classes, which read and write them directly. onStart binds the player service
 * and registers the receivers; onStop unregisters them, unbinds and saves an expandable playlist.
 * Code touching audioService therefore checks it for null. Playlist mode, repeat mode and list
 * position persist in SharedPreferences, and track info state survives recreation through the
 * instance state bundle.
 */
package com.mivorio.dev315366.app300122;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio41673 extends SherlockListActivity implements View.OnClickListener {

    private static boolean defaultEnabled = true;

    /**
     * Static, so it is shared by all instances. onCreate consults it once to decide whether the
     * action bar home button acts as up.
     */
    private static HomeUpChecker styleProvider = new HomeUpChecker();
    /**
     * -1 means no theme is chosen yet. onCreate replaces it with the default theme, and it is
     * later used for the action bar and for the share text fallback.
     */
    int themeId = -1;
    /**
     * These flags gate the context menu actions. When a flag is false, onCreateContextMenu does
     * not add its item and onContextItemSelected does not act on its group.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;

    /**
     * When false, onCreateOptionsMenu removes the share item, so no share provider is set up.
     */
    private boolean shareMenuEnabled = false;

    /* ---Playlist Data and Management--- */

    private static final String PLAYLIST_FILE = "Radio41673_playlist.json";
    /**
     * Set by startCacheRefreshTask. onStop cancels the task and drops the reference, while
     * cancelCacheRefreshTask cancels it but keeps the reference.
     */
    private Radio41673CacheRefreshTask backgroundTask;
    /**
     * Carries the list scroll state from onRestoreInstanceState to onResume, where it is applied
     * once and cleared.
     */
    private Parcelable listState;
    /**
     * The playlist shown by this screen. The playlist receiver also replaces it after loads and
     * expansions, and it is compared with the service's playlist to tell whether this screen is
     * the one playing.
     */
    Playlist playlist;
    /**
     * True when the playlist comes from expandable storage and goes through the playlist manager
     * rather than being built from resources. It controls saving in onStop, reloading in onRestart
     * and whether the refresh item is offered.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshList with a service present starts track 0 if the service is idle,
     * or stopped on another playlist, and then clears the flag. onCreate always starts it as
     * false.
     */
    boolean needsPlaylistSync;
    private Radio41673$PlaylistManagerReceiver playlistReceiver;

    /* ---Playback Data, Management and UI--- */

    AudioService audioService;
    /**
     * When null, downloads and deletes fall back to starting the cache service with an intent, and
     * cancelling a download does nothing.
     */
    AudioCacheService audioCacheService;
    boolean serviceActive;
    private Radio41673$AudioServiceReceiver audioServiceReceiver;
    /**
     * Looked up lazily by setTrackTitle. onStop and playTrack set it to null so the next use looks
     * it up again, and refreshPlaybackUi sets the title only while it is null.
     */
    private TextView trackTitleView;
    /**
     * Set once bindService has been called, before the connection reports. Together with
     * serviceBound it stops onStart from binding twice and lets onStop unbind a bind that is still
     * pending.
     */
    private boolean bindRequested = false;
    /**
     * The same connection object is passed to bindService and unbindService, which the platform
     * needs in order to match the unbind.
     */
    private ServiceConnection serviceConnection = new Radio41673PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio41673CacheServiceConnection(this);
    // Offset added to list positions to get playlist indices
    private int playlistOffset;
    /**
     * The last text passed to setTrackTitle. It is saved with the instance state, and the service
     * receiver compares it with no_track to decide whether to blank the title.
     */
    String statusText;

    /* ---Ringtone UI and Settings--- */

    private Radio41673$SetRingtoneReceiver ringtoneReceiver;

    /* ---Track Infobox UI and Settings--- */

    int trackInfoScrollY;
    /**
     * Track details shown in dialog 2, kept across recreation through the instance state bundle.
     * onPrepareDialog hides the heading, line and text of any field that is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is fetched for dialog 3. It is saved as a parcelable, and when onCreate
     * restores it the saved playlist is loaded with a maximum age of 0 instead of one day.
     */
    AudioItem pendingTrackItem;
    /**
     * onPrepareDialog fills dialog 2 only while this is set, and onSaveInstanceState records the
     * info scroll offset only while it is set.
     */
    boolean showingTrackInfo;

    /**
     * The info fetch started by onPrepareDialog for dialog 3. onDestroy cancels it, and a failed
     * asset open clears it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The content view of dialog 2, inflated in onCreateDialog and searched again by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;

    /* ---Dialog and Progress Indicator--- */

    private MenuItem refreshMenuItem;
    /**
     * Keeps the refresh item in the options menu. It is set for expandable playlists and restored
     * from the bundle.
     */
    private boolean needRefreshAction;
    /**
     * Records a spinner request made before the refresh menu item existed. onCreateOptionsMenu
     * shows the spinner when it is set, and showing or hiding the spinner clears it.
     */
    private boolean progressPending;

    /* ---Playback UI--- */

    TextView currentTimeView;
    /**
     * Looked up lazily. onStop clears it, and the service receiver may look it up again when
     * playback stops.
     */
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    AudioCache trackInfoLoader;
    /**
     * Read again from the podcast preferences on every onStart.
     */
    private PlaybackMode playbackSource = PlaybackMode.STREAM;
    /**
     * The ticker that blinks the elapsed time while paused. The receivers start and stop it on
     * state changes.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkIndicatorTask(this));
    /**
     * Posted on currentTimeView one second after refreshPlaybackUi sees the service playing;
     * onStop removes it.
     */
    Runnable positionUpdater = new ProgressUpdateTask(this);
    /**
     * Created on first use and then reused by showStatus, so a new message replaces the text of
     * the same toast rather than creating another one.
     */
    private Toast statusToast = null;
    /**
     * Set false by onStop after unbinding. playTrack binds again while it is false.
     */
    boolean serviceBound = false;
    boolean pendingRestore = false;
    boolean blinkOn;

    /* ---Background Image--- */

    private ImageView backgroundImage;

    /* --- Options Menu --- */

    private boolean retainingConfig;

    /**
     * Created while the activity object is built on the main thread, so the tasks it posts run
     * there. It reports track info failures after onPrepareDialog has returned.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Stays -1 until onCreate reads the display rotation.
     */
    private int rotation = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // AdManager sees the back press before the default handling finishes the activity.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored, and ids not listed below do nothing.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is given this screen's playlist before the play intent, so it
                    // plays from this list even if it held another one.
                    audioService.setPlaylist(playlist);
                    audioService.absolveUserInteraction();

                    Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays the playlist's current track, or index 0 when there is no playlist.
                    // The player type extra 3 matches the one sent when binding in onStart.
                    int defaultTrack = 0;
                    if (playlist != null) {
                        defaultTrack = playlist.getCurrentIndex();
                    }
                    svc.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", defaultTrack);
                    svc.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
                    startService(svc);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41673");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(svc);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(svc);
                }
            } else if (id == R.id.prev) {
                // When the service holds this playlist the step goes through the service.
                // Otherwise only the playlist's current index moves and the list is redrawn,
                // without starting playback.
                if (isPlaylistActive()) {
                    Intent svc = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(svc);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    Intent svc = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(svc);
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // SEQUENTIAL switches to SHUFFLE, and any other mode switches to SEQUENTIAL, each
                // with a toast message.
                if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    String statusText = "Shuffle is on.";
                    setPlaylistMode(PlaylistMode.SHUFFLE, statusText);
                } else {
                    String statusText = "Shuffle is off.";
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, statusText);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist it starts
                // from OFF, so the first tap sets ONE_TRACK.
                RepeatMode oldMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (oldMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean _result;
        // The item id is the list position given to menu.add, so adding playlistOffset gives the
        // playlist index; position 2 with offset 1 is index 3. An id of -1 goes to the default
        // handling.
        int oid = item.getItemId();
        if (oid != -1) {
            int idx = oid + playlistOffset;
            switch (item.getGroupId()) {
                case 1:
                    // The allow flags are checked here as well as when the menu is built, so a
                    // disabled action does nothing even if its group arrives.
                    if (ringtoneAllowed) {
                        setTrackAs(idx, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setTrackAs(idx, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setTrackAs(idx, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(idx);
                            if (selectedItem != null) {
                                String text = buildNowPlayingText(selectedItem);
                                // When the item yields no text, the share text falls back to
                                // listening_to with the theme's title.
                                if (text.length() == 0) {
                                    String theme = getString(R.string.listening_to,
                                            ThemeHelper.getTitle(this, themeId));
                                    text = theme;
                                }

                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(idx);
                        if (selectedItem != null) {
                            selectedItem.getType().isLiveStream();
                            // The item must be in pendingTrackItem before showDialog(3), because
                            // onPrepareDialog reads it to choose and start the info fetch.
                            pendingTrackItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Group 11 downloads and plays. Items that are not cacheable, or that are live
                // streams, are skipped. Without a connected cache service the request goes as a
                // DOWNLOAD intent with AUTOPLAY true.
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(idx);
                        if (selectedItem != null) {
                            if (selectedItem.isCacheable()) {
                                if (!selectedItem.getType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(selectedItem.getUri(), false, true);
                                    } else {
                                        Intent svc = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        svc.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI",
                                                selectedItem.getUri());
                                        svc.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
                                        startService(svc);
                                    }

                                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41673");
                                }
                            }
                        }
                    }
                    break;
                // Group 12 is the same download with autoplay false, and it sends no analytics
                // event.
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(idx);
                        if (selectedItem != null) {
                            if (selectedItem.isCacheable()) {
                                if (!selectedItem.getType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(selectedItem.getUri(), false, false);
                                    } else {
                                        Intent svc = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        svc.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI",
                                                selectedItem.getUri());
                                        svc.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
                                        startService(svc);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the connected cache service; there is no intent fallback here.
                case 13:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem selectedItem = playlist.getItem(idx);
                            if (selectedItem != null) {
                                audioCacheService.cancelDownload(selectedItem.getUri());
                            }
                        }
                    }
                    break;
                // Groups 14 and 15 both play the track at idx and send the same event.
                case 14:
                    playTrack(idx);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41673");
                    break;
                case 15:
                    playTrack(idx);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41673");
                    break;
                // Group 16 pauses only when the service holds this playlist and idx is its current
                // track; group 17 does the same with stop.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isMatch = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(idx);
                        if (isMatch) {
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
                            Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(svc);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isMatch = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(idx);
                        if (isMatch) {
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
                            Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(svc);
                        }
                    }
                    break;
                // When idx is the playing track the player is released first. In both branches a
                // connected cache service gets the entry queued with CacheState.QUEUED. The list
                // is redrawn only if the player was released or an entry was queued.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean cancelAny = false;
                        boolean isMatch = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(idx);
                        if (isMatch) {
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.putItem(playlist.getEntry(idx), 0, CacheState.QUEUED);
                            }
                            cancelAny = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.putItem(playlist.getEntry(idx), 0, CacheState.QUEUED);
                                cancelAny = true;
                            }
                        }

                        if (cancelAny) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Group 19 deletes the cached file, directly or through a DELETE intent when the
                // cache service is not connected.
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(idx);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(selectedItem.getUri());
                            } else {
                                Intent svc = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                svc.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", selectedItem.getUri());
                                startService(svc);
                            }
                        }
                    }
                    break;
                default:
                    // An unknown group returns the default result at once, so it never reaches the
                    // true result below.
                    return super.onContextItemSelected(item);
            }

            _result = true;
        } else {
            _result = super.onContextItemSelected(item);
        }

        return _result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls stub is inflated with radio_controls and its inflated id set to -1. If
        // inflation yields no view the stub is hidden.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(-1);
            View radioControlsView = musicControlsStub.inflate();
            if (radioControlsView != null) {
                TextView trackTitleView = (TextView) radioControlsView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        int themeColor = Color.parseColor("#bebebe");
                        trackTitleView.setTextColor(themeColor);
                    } catch (IllegalArgumentException ignore) {
                    }
                }
            } else {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        // Each button is looked up once, and this activity becomes its click listener, so clicks
        // arrive in onClick.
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

        // A new activity always starts with -1, so the default theme is chosen here before the
        // action bar is styled.
        if (themeId == -1) {
            themeId = ThemeHelper.getDefaultTheme(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final boolean transparent = false;

            ThemeHelper.setupHomeButton(actionBar, transparent,
                    styleProvider.shouldUseHomeAsUp(this, "list"));

            ThemeHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.radio41673_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // The value is ARGB: alpha 0x7F, about half opacity, over the dark grey 0x333333.
            int color = 0x7F333333;
            backgroundFrosting.setBackgroundColor(color);
        }

        boolean restoredPlayer = false;
        // Restores track info and title state. A restored pending item counts as a restored player
        // and makes the playlist load below use an age of 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                restoredPlayer = true;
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsPlaylistSync = false;
        // If the manager is already loading or expanding, no new request is made. The result
        // arrives through the playlist receiver registered in onStart.
        if (!Radio41673_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.hasExpandableStorage(this,
                    R.array.Radio41673_track_types, R.array.Radio41673_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // 86400000 ms is 24 × 60 × 60 × 1000, one day, passed as the maximum age of the
                // saved playlist file.
                long playlistAge = 86400000; // 1 day
                if (showingTrackInfo || restoredPlayer) {
                    playlistAge = 0;
                }
                loadPlaylist(playlistAge);
            } else {
                // A list that is not expandable is built at once from the resource arrays, with
                // the stored playlist mode and repeat off, and then shown.
                playlist = new PlaylistBuilder(this)
                        .setBaseFolder("Radio41673/radio_playlist_300122_315366_41673")
                        .setTrackResources(this,
                                R.array.Radio41673_track_files,
                                R.array.Radio41673_track_titles,
                                R.array.Radio41673_track_descriptions,
                                R.array.Radio41673_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(currentPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName()).build();

                refreshList(list);
            }
        } else {
            // On a fresh start the expandable flag is computed here; after recreation it was
            // already restored from the bundle above.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasExpandableStorage(this,
                        R.array.Radio41673_track_types, R.array.Radio41673_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Shows the spinner, or marks it pending until the refresh menu item exists.
            if (Radio41673_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.onCreate(this);
        AppStarter.start(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds for the ListView registered in onCreate, whose context menu info is
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Items are added with the list position as their id, and onContextItemSelected adds
        // playlistOffset again to get the playlist index.
        int idx = info.position + playlistOffset;

        // For an invalid index or a missing playlist no items are added at all.
        if (playlist != null && playlist.isValidIndex(idx)) {
            AudioItem selectedItem = playlist.getItem(idx);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone item also needs a phone radio; notification and alarm items do not.
            if (ringtoneAllowed && isPhoneAvailable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog 3 is the indeterminate progress shown while track info loads, 2 is the track info
        // view and 0 is the about dialog. Other ids go to the default.
        if (id == 3) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelLoadListener(this));
            dialog = progressDialog;
        } else if (id == 2) {
            // The view is kept in trackInfoView because onPrepareDialog fills it each time the
            // dialog is shown, while this method creates the dialog once per id.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ResetOnClickListener(this))
                    .setOnCancelListener(new ResetOnCancelListener(this));

            dialog = builder.create();
        } else if (id == 0) {
            dialog = AboutDialog.createDialog(this);
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The provider keeps its share history in that file and gets a share intent built
                // from the current playback when the menu is created.
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");

                Intent sendIntent = createShareIntent();
                shareProvider.setShareIntent(sendIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.inflateCommonMenu(inflater, menu);

        // The refresh item is kept only when refresh is needed. A spinner requested before the
        // menu existed is shown now that the item is available.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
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
        AudioService boundService = audioService;

        // A running info fetch is cancelled and dropped along with the pending item and the
        // service reference.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        // The background's drawables are cleared and the view reference dropped, so this activity
        // no longer holds them.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative index, possible when playlistOffset is negative, is ignored but still passed
        // to the superclass.
        int idx = position + playlistOffset;
        if (idx >= 0) {
            playTrack(idx);

            AnalyticsHelper.sendEvent("Radio", "Play", "Radio41673");
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _result;

        int optionId = item.getItemId();
        if (optionId == R.id.stop) {
            if (audioService != null) {
                Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(svc);
            }

            _result = true;
        } else if (optionId == R.id.refresh) {
            // The scroll position is saved before expansion so refreshList can restore it once the
            // expanded list arrives.
            saveListPosition();
            expandPlaylist();

            AnalyticsHelper.sendEvent("Radio", "Refresh", "Radio41673");
            AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);
            _result = true;
        } else if (optionId == R.id.share) {
            Intent sendIntent = createShareIntent();
            startActivity(sendIntent);
            _result = true;
        } else if (optionId == R.id.shuffle_mode_on) {
            // The shuffle items return false after setting the mode, so they also pass on to
            // ThemeHelper and the superclass below.
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            _result = false;
        } else if (optionId == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            _result = false;
        } else if (optionId == R.id.repeat_mode_off) {
            // The repeat items act only with a playlist; without one they fall through to the
            // other handlers.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                _result = true;

            } else {
                _result = false;
            }
        } else if (optionId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                _result = true;

            } else {
                _result = false;
            }
        } else if (optionId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                _result = true;

            } else {
                _result = false;
            }
        } else if (optionId == R.id.goto_current_track) {
            // This item always shows the no_current_track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            _result = true;
        } else {
            _result = false;
        }

        // Items not handled above go first to ThemeHelper's common items, then to the superclass.
        if (!_result) {
            _result = ThemeHelper.handleMenuItem(this, item);
            if (!_result) {
                _result = super.onOptionsItemSelected(item);
            }
        }
        return _result;
    }

    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();

        // Scroll position, player state and current track are written on every pause, so
        // refreshList can put the list back there.
        saveListPosition();

        // Set by onRetainNonConfigurationInstance and reset on every pause.
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Dialog 2 is filled only while showingTrackInfo is set. For each field below, a
            // non-empty value shows its heading, line and text, and a null or empty value hides
            // all three.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = null;

                // Without a title the no-title string is shown instead; the title row is never
                // hidden.
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // The scroll task is posted rather than run at once, so it runs on a later
                        // main-thread pass after this text change.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Radio41673ScrollToPositionTask(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch. A live stream queries remote stream info, an asset is
            // opened from the app's assets and read for metadata, and any other item loads by URI.
            // A null pending item posts an error toast and sends an analytics event instead.
            AudioItem trackItem = pendingTrackItem;
            if (trackItem != null) {
                if (trackItem.getType().isLiveStream()) {
                    pendingTrackItem = trackItem;
                    Radio41673ShoutcastInfoCallback callback = new Radio41673ShoutcastInfoCallback(this, trackItem);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                    trackInfoTask = task;
                    String trackURI = trackItem.getUri();
                    task.execute(trackURI);
                } else {
                    pendingTrackItem = trackItem;
                    Radio41673MediaMetadataCallback callback = new Radio41673MediaMetadataCallback(this, trackItem);
                    if (trackItem.isAsset()) {
                        ExtractMetadataTask task = new ExtractMetadataTask(callback);
                        trackInfoTask = task;

                        try {
                            String filename = trackItem.getUri();
                            // Assets sit under the playlist folder, so folder "Radio" and file
                            // "a.mp3" open "Radio/a.mp3". A null or empty folder leaves the name
                            // as it is.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                folder += '/';
                                filename = folder + filename;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new Radio41673TrackInfoErrorTask(this, trackItem));
                            }
                        }
                    } else {
                        InfoLoadTask task = new InfoLoadTask(callback);
                        trackInfoTask = task;
                        String trackURI = trackItem.getUri();
                        task.execute(trackURI);
                    }
                }
            } else {
                if (uiHandler != null) {
                    uiHandler.post(new ToastErrorTask(this));
                }

                AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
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

        // An expandable list is refreshed from the manager's last status on return. EXPANDED
        // expands again, SAVED reloads with a one-day age, and any other status does nothing.
        if (playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus status = Radio41673_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long playlistAge = 86400000; // 1 day
                loadPlaylist(playlistAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied later in onResume, which applies it once and then clears it.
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
        ListView lv = getListView();
        // Also kept in listState, and stored under "listState" for onRestoreInstanceState.
        listState = lv.onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read live only while the dialog is showing. Otherwise no offset is
        // written, and onCreate then restores 0.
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

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);
        ThemeHelper.updateActionBar(getSupportActionBar(), themeId);
        playbackSource = PodcastPreferences.getPlaybackMode(this);

        // Binds only once between stops. bindRequested stays true until onStop, even before the
        // connection reports. BIND_AUTO_CREATE creates the service if it is not running.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent i = new Intent("com.mivorio.dev315366.app300122.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
            bindService(i, serviceConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when none is held. onStop unregisters each
        // one and sets it to null, so every registration pairs with one unregistration.
        if (audioServiceReceiver == null) {
            IntentFilter statusIntentFilter =
                    new IntentFilter("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
            statusIntentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
            statusIntentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
            statusIntentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
            statusIntentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio41673$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, statusIntentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter =
                    new IntentFilter("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio41673$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistManagerIntentFilter = new IntentFilter(
                    "com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter.addAction(
                    "com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerIntentFilter.addAction(
                    "com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerIntentFilter.addAction(
                    "com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerIntentFilter.addAction(
                    "com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.broadcast.ERROR");
            playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio41673$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistManagerIntentFilter);
            }
        }

        // This first refresh does nothing until the service is known and holds this playlist.
        refreshPlaybackUi();
        AnalyticsHelper.onActivityStart(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio41673_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        // Removes the pending position update posted by refreshPlaybackUi.
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(positionUpdater);
        }
        // Unbinds also when the bind is still pending, then clears both flags so the next onStart
        // binds again.
        if (serviceBound || bindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Unregister the ringtone broadcast receiver
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The cached view references are dropped so later code looks them up again.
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
     * Builds "title (album, artist, genre)" from the non-empty parts only, for example "Song
     * (Album, Artist, Rock)" or "Song (Artist)". The URI is appended when showsUri is true.
     * Without a title the URI is used, or "" if it is empty. A non-empty result is wrapped
     * in listening_to, and a null item gives "".
     */
    private String buildNowPlayingText(AudioItem trackItem) {
        String artistName;
        String stringText = "";
        if (trackItem != null) {
            artistName = trackItem.getTitle();
            if (artistName != null && artistName.length() > 0) {
                String album = trackItem.getAlbum();
                String artist = trackItem.getTrackArtist();
                // The third part comes from getAlbumArtist, although the local is named genre.
                String genre = trackItem.getAlbumArtist();

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasGenre = (genre != null && genre.length() > 0);
                if (hasAlbum || hasArtist || hasGenre) {
                    // With album "A" and genre "G" but no artist, this builds "Song (A, G)"; with
                    // only an artist it builds "Song (B)".
                    String meta = artistName + " (";
                    if (hasAlbum) {
                        meta += album;
                        if (hasArtist) {
                            meta += ", " + artist;
                        }

                        if (hasGenre) {
                            meta += ", " + genre;
                        }
                    } else if (hasArtist) {
                        meta += artist;
                        if (hasGenre) {
                            meta += ", " + genre;
                        }
                    } else if (hasGenre) {
                        meta += genre;
                    }

                    meta += ')';
                    artistName = meta;
                }

                if (trackItem.hasShareableUri()) {
                    if (artistName.length() > 0) {
                        artistName += ' ';
                    }

                    artistName += trackItem.getUri();
                }
            } else {
                String title = trackItem.getUri();
                if (title != null && title.length() > 0) {
                    artistName = trackItem.getUri();
                } else {
                    artistName = "";
                }
            }

            stringText = artistName;
        }

        // Any non-empty text, including a bare URI, is wrapped in listening_to. Only an empty
        // result stays empty, so callers can fall back to the theme title.
        artistName = stringText.length() > 0 ? getString(R.string.listening_to, stringText) : "";
        return artistName;
    }

    /**
     * Hands the item to SetRingtoneService only when external storage is mounted, the index is
     * valid and the item is not a live stream. A ringtone also needs a phone, while notification
     * and alarm sounds do not. Each failed check shows its own toast.
     */
    private void setTrackAs(int idx, int ringtoneType) {
        final String state = Environment.getExternalStorageState();

        // This is only allowed if external storage is available
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem selectedItem = null;

            if (playlist != null) {
                if (playlist.isValidIndex(idx)) {
                    selectedItem = playlist.getItem(idx);
                }

                if (selectedItem != null) {
                    if (selectedItem.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        boolean phoneAvailable = isPhoneAvailable();
                        // For example, TYPE_NOTIFICATION on a device without a phone still goes
                        // ahead, while TYPE_RINGTONE there shows the wifi message.
                        if (phoneAvailable || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent i = new Intent(this, SetRingtoneService.class);
                            i.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            i.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            i.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(i);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the manager to load PLAYLIST_FILE with maxFileAgeMillis as the maximum age. The outcome
     * comes back through the load broadcasts that the playlist receiver handles.
     */
    private void loadPlaylist(long maxFileAgeMillis) {
        Intent svc = new Intent("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.action.LOAD", null,
                this, Radio41673_PlaylistManager.class);
        svc.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        svc.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxFileAgeMillis);

        startService(svc);
    }

    void refreshList(ListView list) {
        if (list != null) {
            // The first call creates a PlaylistAdapter with this playlist. Later calls swap the
            // playlist into the existing adapter, which must be a PlaylistAdapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,
                        playlist, R.layout.audio_list_row_radio41673));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the row and offset written by saveListPosition, or 0 and 0 when none are
            // stored.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int _listIndex = settings.getInt("listIndex", 0);
                int _listTop = settings.getInt("listTop", 0);
                ListView lv = getListView();
                lv.setSelectionFromTop(_listIndex, _listTop);
            }

            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean _isLive = playlist.isSamePlaylist(audioService.getPlaylist());

                // Starts the first track when the service is idle, or stopped on a different
                // playlist. A stopped service on this playlist is left alone, and the flag is
                // cleared either way.
                if (audioService.isIdle() || (audioService.isStopped() && !_isLive)) {
                    playTrack(0);
                }

                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Applies the mode to this playlist and to the service's playlist, which may be separate
     * objects. It then stores the mode as PLAYLIST_MODE for currentPlaylistMode and shows the
     * message if one is given.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist _playlist = null;
        if (audioService != null) {
            _playlist = audioService.getPlaylist();
        }

        if (_playlist != null) {
            _playlist.setPlaylistMode(mode);
        }

        SharedPreferences options = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity",
                MODE_PRIVATE);
        if (options != null) {
            SharedPreferences.Editor ed = options.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the stored mode is in place before this method
                // returns.
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showStatus(message);
        }
    }

    /**
     * Repeat mode goes to the service itself rather than its playlist, and is stored as
     * REPEAT_MODE. Playlist loads and expansions reset the list to OFF regardless.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences options = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity",
                MODE_PRIVATE);
        if (options != null) {
            SharedPreferences.Editor ed = options.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showStatus(message);
        }
    }

    private void showStatus(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // When showPlay is true the pause button is shown and play is hidden. That happens only
        // when playing and this screen's playlist is the service's; otherwise play is visible.
        boolean showPlay = isPlaying && isPlaylistActive();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPlay) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPlay) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a connected cache service, a non-empty URI and an existing file at the
     * service's local path for that URI.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /** Plays the track at the given position in the playlist. */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // The item comes from the adapter at trackIndex, so the same index serves as both adapter
        // position and playlist index.
        AudioItem selectedItem =
                (AudioItem) getListAdapter().getItem(trackIndex);
        if (selectedItem != null) {
            AudioService svc = audioService;
            if (svc != null) {
                svc.setPlaylist(playlist);
                svc.absolveUserInteraction();
                svc.doubtUserInteraction(false);

                Intent serviceIntent = new Intent(svc.getPlayAction(),
                        null, this, svc.getClass());
                serviceIntent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX",
                        trackIndex);
                startService(serviceIntent);

                // The title view is cleared so the next title update looks it up again.
                trackTitleView = null;
                // If not yet bound, it binds with the same play intent; when already bound the UI
                // is refreshed at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(serviceIntent, serviceConnection,
                            BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * Aligns a newly loaded playlist with what the service is playing, then hands it to the
     * service.
     */
    void applyPlaylist(Playlist playlist) {
        AudioService svc = audioService;
        if (svc != null && playlist != null) {
            Playlist serviceList = svc.getPlaylist();
            if (serviceList != null) {
                Playlist.synchronizeState();
                // When the service's list fails sameAs with this.playlist and also fails
                // isSamePlaylist with the new list, the method returns without touching the
                // service.
                boolean _isActivePlaylist = serviceList.sameAs(this.playlist);
                if (!_isActivePlaylist) {
                    if (serviceList.isSamePlaylist(playlist)) {
                        int trackIndex = serviceList.getCurrentIndex();
                        AudioItem selectedItem;

                        boolean _selectedTrackIsOnNewPlaylist;
                        // The service list's current index is kept if that entry matches the
                        // service's current item. Otherwise the current item is looked up in the
                        // new list, first as an item and then by URI, and -1 remains when it is
                        // absent.
                        if (trackIndex != -1) {
                            selectedItem = serviceList.getItem(trackIndex);
                            _selectedTrackIsOnNewPlaylist =
                                    AudioItem.isSameItem(selectedItem, svc.getCurrentItem());
                        } else {
                            _selectedTrackIsOnNewPlaylist = false;
                        }

                        if (!_selectedTrackIsOnNewPlaylist) {
                            selectedItem = svc.getCurrentItem();
                            if (selectedItem != null) {
                                trackIndex = playlist.indexOf(selectedItem);
                                if (trackIndex == -1) {
                                    trackIndex = playlist.indexOfUri(selectedItem.getUri());
                                }
                            } else {
                                trackIndex = -1;
                            }
                        }

                        // An index of -1, or one out of range, leaves the new list's current index
                        // unchanged.
                        if (playlist.isValidIndex(trackIndex)) {
                            playlist.setCurrentIndex(trackIndex);
                        }
                    } else {
                        return;
                    }
                }

                // The new list takes over the service's playback state.
                playlist.setPlaybackState(svc.getState());
            }

            // Also reached when the service had no playlist, so the new list is handed over in
            // that case too.
            svc.setPlaylist(playlist);
            svc.absolveUserInteraction();
        }
    }

    final void saveListPosition() {
        ListView lv = getListView();
        // Stores the first visible row and its pixel offset. Row 5 scrolled 12 px up gives
        // listIndex 5 and listTop -12; with no child views the offset is 0.
        int _listIndex = lv.getFirstVisiblePosition();
        View v = lv.getChildAt(0);
        int _listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences options = getPreferences(MODE_PRIVATE);
        if (options != null) {
            SharedPreferences.Editor ed = options.edit();
            if (ed != null) {
                ed.putInt("listIndex", _listIndex);
                ed.putInt("listTop", _listTop);

                // Player state and current track are stored only when there is a playlist.
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }

                ed.commit();
            }
        }
    }

    void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Only the three RingtoneManager types the context menu offers are valid; any other type
     * throws.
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

    final boolean isPlaylistActive() {
        // True when this screen's playlist is the one held by the service, whether or not it is
        // playing. Playback UI updates are gated on it.
        boolean isPlaying = audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
        return isPlaying;
    }

    /**
     * Cancels the running cache refresh, if any.
     */
    void cancelCacheRefreshTask() {
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
        }
    }

    /**
     * Starts a new cache refresh for this playlist.
     */
    void startCacheRefreshTask() {
        backgroundTask = new Radio41673CacheRefreshTask();
        // radio is set before execute, so the task can reach this activity when it runs.
        backgroundTask.radio = this;
        backgroundTask.execute();
    }

    /**
     * Counts the device as a phone unless TelephonyManager reports PHONE_TYPE_NONE; a missing
     * telephony service also counts as available.
     */
    private boolean isPhoneAvailable() {
        boolean _result = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                _result = false;
            }
        }

        return _result;
    }

    private Intent createShareIntent() {
        String text = "";
        // While the service is active, the text is its now-playing text, unless that is empty or
        // no_track, followed by a shareable URI. Otherwise the playlist's current item is
        // described.
        if (audioService != null && audioService.isActive()) {
            String streamingText = audioService.getNowPlayingText();
            if (streamingText != null && streamingText.length() > 0
                    && !streamingText.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, streamingText);
            }

            AudioItem trackItem = audioService.getCurrentItem();
            if (trackItem != null && trackItem.hasShareableUri()) {
                if (text.length() > 0) {
                    text += ' ';
                }

                text += trackItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = buildNowPlayingText(playlist.getCurrentItem());
        }

        // When nothing else produced text, it falls back to listening_to with the theme's title.
        if (text.length() == 0) {
            String theme = getString(R.string.listening_to,
                    ThemeHelper.getTitle(this, themeId));
            text = theme;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        return sendIntent;
    }

    /**
     * Shows a spinner in place of the refresh item. Before the menu exists it sets progressPending
     * instead, so onCreateOptionsMenu shows the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    void setTrackTitle(String name) {
        // statusText is updated even when the view cannot be found, so the text can still be saved
        // and restored.
        statusText = name;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(name);
        }
    }

    final void refreshPlaybackUi() {
        AudioService svc = audioService;
        // Does nothing unless the service holds this playlist. While the service is active it sets
        // the title, but only when the view is not yet cached, then the seek bar range and the
        // time.
        if (svc != null && isPlaylistActive()) {
            if (svc.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(svc.getNowPlayingText());
                }
                // The seek bar spans the track, so its progress in ms moves from the first track.
                if (seekBar == null) {
                    seekBar = (SeekBar) findViewById(R.id.seekbar);
                }
                if (seekBar != null) {
                    seekBar.setMax(svc.getDuration());
                }

                int position = svc.getPosition();
                // A position of -1 shows 0:00.
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }

                if (svc.isPlaying()) {
                    if (currentTimeView != null) {
                        // Removing first keeps at most one pending update of this runnable.
                        currentTimeView.removeCallbacks(positionUpdater);
                        currentTimeView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }

            updatePlayPauseButtons(svc.isPlaying());
        }
    }

    /**
     * Builds a playlist with only the base folder and modes, and publishes it as the manager's
     * current playlist. It then asks the manager to expand it from the resource arrays and save it
     * to PLAYLIST_FILE. The spinner runs until the expanded or error broadcast hides it.
     */
    final void expandPlaylist() {
        Intent svc = new Intent("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio41673_PlaylistManager.class);
        String name = "Radio41673/radio_playlist_300122_315366_41673";

        Playlist _playlist = new PlaylistBuilder(this)
                .setBaseFolder(name)
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(currentPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName()).build();
        if (_playlist != null) {
            Radio41673_PlaylistManager.setCurrentPlaylist(_playlist);
            svc.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio41673_track_files);
            svc.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio41673_track_titles);
            svc.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio41673_track_descriptions);
            svc.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio41673_track_types);
            svc.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
            svc.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(svc);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    final PlaylistMode currentPlaylistMode() {
        // Prefers the stored PLAYLIST_MODE, then this playlist's mode, then the service's, then
        // SEQUENTIAL. valueOf throws on a stored name with no matching constant.
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    playlistMode = audioService.getPlaylistMode();
                } else {
                    playlistMode = PlaylistMode.SEQUENTIAL;
                }
            }
        }

        return playlistMode;
    }

    final void savePlaylist() {
        Intent svc = new Intent("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.action.SAVE", null,
                this, Radio41673_PlaylistManager.class);
        svc.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        // The playlist is published through the manager's static current playlist before the SAVE
        // intent, which carries only the file name.
        Radio41673_PlaylistManager.setCurrentPlaylist(playlist);

        startService(svc);
    }
}
