/*
 * Shows a radio playlist built from the Radio41672 track resource arrays as a list with play,
 * pause and stop controls, and drives a bound AudioService from it. onStart binds the service and
 * registers three receivers that write this activity's package-visible fields (playlist, seekBar,
 * statusText, listeningTimer) from broadcasts; onStop saves, unbinds and unregisters them, so the
 * two must stay paired. The playlist is either built directly in onCreate or loaded and expanded
 * by the Radio41672_PlaylistManager service. That service returns it through a static slot plus a
 * broadcast handled by PlaylistManagerReceiver. List taps, buttons and context items send intents
 * to AudioService, AudioCacheService and SetRingtoneService, and UI state survives restarts
 * through the instance bundle and preferences.
 */
package com.mivorio.dev315366.app300122;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
 * Radio station list with playback controls.
 */
public class Radio41672 extends SherlockListActivity implements View.OnClickListener  {
    //The resource id of the track types array.
    static final int TRACK_TYPES_RES_ID = R.array.Radio41672_track_types;
    //The resource id of the track file URIs array.
    static final int TRACK_FILES_RES_ID = R.array.Radio41672_track_files;
    //The resource id of the track titles array.
    static final int TRACK_TITLES_RES_ID = R.array.Radio41672_track_titles;
    //The resource id of the track descriptions array.
    static final int TRACK_DESCRIPTIONS_RES_ID = R.array.Radio41672_track_descriptions;

    /**
     * True when the track resources call for expansion by the playlist manager. It decides whether
     * the playlist is loaded through the manager, saved in onStop and reloaded in onRestart, and
     * it is kept across restarts under the PLAYLIST_LOADED key.
     */
    private boolean playlistExpandable;
    private static final String ID = "Radio41672";

    /**
     * Name of the manager's playlist file, "Radio41672_playlist.json", sent with every load, save
     * and expand intent.
     */
    static final String PLAYLIST_FILENAME = ID + "_playlist.json";

    private static HomeUpChecker themeHelper = new HomeUpChecker();
    /**
     * When true, refreshList starts track 0 if the service is idle, or stopped on another
     * playlist, and then clears the flag; onCreate sets it to false.
     */
    boolean refreshOnResume;
    private boolean configChanging;
    /**
     * Null until the service connection supplies it and again after onDestroy, so every caller
     * checks it first.
     */
    AudioService audioService;
    /**
     * Read from the podcast preferences on each onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * The list's scroll state restored from the bundle; onResume applies it once and then clears
     * it.
     */
    private Parcelable listState;

    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    /**
     * The key's text differs from the constant's name; the value stored under it is
     * playlistExpandable.
     */
    private static final String PLAYLIST_LOADED = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";

    /**
     * Set only by onCreateOptionsMenu when the refresh action is kept. While it is null,
     * showRefreshProgress only records refreshProgressPending for the menu to act on later.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshProgressPending;  //Show refresh progress when on launch and action bar is ready.
    private boolean refreshActionNeeded;     //Does the options menu need the refresh action?

    /**
     * Set to null in onStop and playTrack so that the next setTrackTitle looks the view up again.
     * updatePlaybackUi also treats null as a sign that the title needs resetting from the service.
     */
    private TextView trackTitleView;
    /**
     * This is also the view on which progressUpdater is posted and removed, so the ticks stop when
     * onStop clears its callbacks.
     */
    TextView timeCurrentView;

    /**
     * A single toast reused by showToast, so a new message replaces the one on screen instead of
     * queuing behind it.
     */
    private Toast toast = null;
    /**
     * Each receiver field is non-null only between its registration in onStart and its removal in
     * onStop, and onStart registers a receiver only when its field is null.
     */
    private Radio41672$AudioServiceReceiver audioServiceReceiver;
    private Radio41672$SetRingtoneReceiver setRingtoneReceiver;
    private Radio41672$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Written by AudioServiceReceiver and by updatePlaybackUi after a lazy lookup; onStop clears
     * it.
     */
    SeekBar seekBar;

    /**
     * Together with bindRequested, this stops a second bindService call before the connection
     * reports back. onStop unbinds when either flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    boolean serviceRunning;

    /**
     * These four flags gate both the context menu entries and their handlers; with these values,
     * share is the only one of the four entries that appears.
     */
    private boolean allowRingtone = false;
    private boolean allowNotificationSound = false;
    private boolean allowAlarmSound = false;
    private boolean allowShare = true;

    /**
     * Replaced by PlaylistManagerReceiver when the manager loads or expands a list. It can be null
     * until then, so every user checks it.
     */
    Playlist playlist;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Inflated for the track info dialog in onCreateDialog and filled in by onPrepareDialog.
     */
    private View trackInfoView;
    int trackInfoScrollY;
    /**
     * The item whose details are being fetched. It is saved under GETTING_TRACK_INFO, so a restart
     * with a fetch pending forces a fresh playlist load.
     */
    AudioItem trackInfoItem;
    /**
     * The track info texts shown by the dialog. Each is saved in the bundle, and a null or empty
     * value hides its row in the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Null while the cache service isn't bound; context actions then start the service with an
     * intent instead, except cancel, which needs it bound.
     */
    AudioCacheService audioCacheService;
    private Radio41672LoadTask loadTask;
    /**
     * The running metadata task; it is cancelled when the loading dialog is cancelled or the
     * activity is destroyed.
     */
    TrackInfoTask trackInfoTask;
    AudioCache pendingPlaylistAction;
    private ImageView backgroundImage;
    /**
     * -1 means no theme has been chosen yet, and onCreate replaces it with the default theme.
     */
    int themeIndex = -1;
    /**
     * The last text passed to setTrackTitle. It is saved in the bundle and compared with the
     * no_track string by AudioServiceReceiver.
     */
    String statusText;
    /**
     * False, so onCreateOptionsMenu removes the share action item.
     */
    private boolean showShareAction = false;
    /**
     * Added to list positions to get playlist indices. It is private and never assigned here, so
     * it stays 0 and each position equals its playlist index.
     */
    private int playlistOffset;

    boolean firstLaunchPending = false;
    boolean blinkVisible;
    boolean showingTrackInfo;
    private static boolean firstLaunch = true;

    /**
     * Used to post dialog removal so that it runs after onPrepareDialog has returned.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Rotation of the default display, read once in onCreate.
     */
    private int displayRotation = -1;

    private ServiceConnection audioServiceConnection = new Radio41672AudioServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new Radio41672AudioCacheServiceConnection(this);

    /**
     * Blinks the elapsed time while playback is paused; the receivers start and stop the blinking.
     */
    ProgressTicker listeningTimer = new ProgressTicker(new ListeningTimerCallback(this));

    /**
     * Posted on timeCurrentView one second ahead by updatePlaybackUi to advance the progress
     * display.
     */
    Runnable progressUpdater = new Radio41672ProgressUpdater(this);

    /**
     * Builds the "listening to" share text for one item. Title "Song", artist "A", year "1999"
     * gives "Song (A, 1999)"; with only album "B" and year "2001" it gives "Song (B, 2001)". The
     * result goes through the listening_to format when not empty; a null item yields an empty
     * string.
     */
    private String buildListeningText(AudioItem item) {
        String text = "";
        if (item != null) {
            // A null title fails the check below and falls through to the URI-only branch, so text
            // is never left null.
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getTrackArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The present parts are joined with ", " inside one pair of parentheses, and any
                // missing part is skipped.
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", ";
                            text += album;
                        }
                        if (hasYear) {
                            text += ", ";
                            text += year;
                        }
                    }
                    else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", ";
                            text += year;
                        }
                    }
                    else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                // A shareable URI is appended after a space, so "Song (A)" with URI u becomes
                // "Song (A) u".
                if (item.hasShareableUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
            else {
                // With no title the URI alone is shared, or nothing at all when the URI is empty
                // too.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                }
                else {
                    text = "";
                }
            }
        }
        // Only non-empty text is wrapped in listening_to; callers replace an empty result with the
        // theme title.
        text = text.length() > 0 ? getString(R.string.listening_to, text) : "";
        return text;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // AdManager sees the back press before the default handling finishes the activity.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play first hands this activity's playlist to the service, so the service
                    // plays this list from its current index, or from 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.absolveUserInteraction();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            Radio41672.this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    // PLAYER_TYPE carries the same value that onStart uses when binding.
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41672");
                }
            }
            else if (id == R.id.pause) {
                // Pause and stop need a bound service; taps made before binding do nothing.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            Radio41672.this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            Radio41672.this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // Prev and next go through the service only when it holds this playlist. Otherwise
                // they only move the local playlist's current index and redraw the list, and
                // nothing plays.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null,
                            Radio41672.this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            Radio41672.this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle on, so tapping turns shuffle
                // off.
                PlaylistMode playlistMode = getPlaylistMode();
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no
                // playlist the mode counts as OFF, so the first tap selects ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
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
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // The item id is the list row position set by onCreateContextMenu. Adding playlistOffset
        // turns it into a playlist index, so row 2 gives index 2 while the offset is 0.
        int menuItemIndex = item.getItemId();
        if (menuItemIndex != View.NO_ID) {
            int groupId = item.getGroupId();
            menuItemIndex = playlistOffset + menuItemIndex;
            // The group id picks the action; of these groups, onCreateContextMenu adds only 1, 2,
            // 3, 4 and 6.
            switch (groupId) {
            case 1:
                if (allowRingtone) {
                    setAsRingtone(menuItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                // Marked handled even when the flag is off, so super never sees these groups.
                handled = true;
                break;

            case 2:
                if (allowNotificationSound) {
                    setAsRingtone(menuItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;

            case 3:
                if (allowAlarmSound) {
                    setAsRingtone(menuItemIndex, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;

            case 4:
                if (allowShare) {
                    String shareText = null;
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        if (audioItem != null) {
                            shareText = buildListeningText(audioItem);
                            // An item with neither title nor URI gives empty text, which is
                            // replaced by the theme title.
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                        ThemeHelper.getTitle(this, themeIndex));
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                        }
                        else {
                            Toast.makeText(Radio41672.this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(Radio41672.this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                handled = true;
                break;

            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuItemIndex);
                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        // Stored before showDialog because onPrepareDialog reads trackInfoItem to
                        // choose and start the metadata task.
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_LOADING_ARTICLE);
                    }
                }
                handled = true;
                break;

            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuItemIndex);
                    // Only cacheable items that are not live streams are downloaded.
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            // The last argument matches the AUTOPLAY extra of the intent path:
                            // true here, false for group 12.
                            audioCacheService.download(audioItem.getUri(), false,
                                    true);
                        }
                        else {
                            // Use an intent to get the service to manage the
                            // download.
                            Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                        AnalyticsHelper.sendEvent("Radio", "Play", ID);
                    }
                }
                handled = true;
                break;

            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuItemIndex);
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false,
                                    false);
                        }
                        else {
                            // Use an intent to get the service to manage the
                            // download.
                            Intent intent = new Intent(
                                    "com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev315366.app300122.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra(
                                    "com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;

            case 13:
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(menuItemIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                handled = true;
                break;

            case 14:
                playTrack(menuItemIndex);
                AnalyticsHelper.sendEvent("Radio", "Play", "Radio41672");
                handled = true;
                break;

            case 15:
                playTrack(menuItemIndex);
                AnalyticsHelper.sendEvent("Radio", "Play", "Radio41672");
                handled = true;
                break;

            case 16:
                // Pause acts only when the chosen row is the current item of the playlist the
                // service holds. Other rows are ignored but still count as handled.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(menuItemIndex)) {
                    audioService.absolveUserInteraction();
                    audioService.doubtUserInteraction(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            Radio41672.this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(menuItemIndex)) {
                    audioService.absolveUserInteraction();
                    audioService.doubtUserInteraction(false);
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            Radio41672.this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case 18:
                if (audioService != null && playlist != null) {
                    boolean refreshList = false;
                    // For the playing item the player is released before its entry is queued in
                    // the cache; any other item is only queued. The list redraws only when
                    // something was released or queued.
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(menuItemIndex)) {
                        audioService.absolveUserInteraction();
                        audioService.doubtUserInteraction(false);
                        audioService.releasePlayer();
                        if (audioCacheService != null) {
                            audioCacheService.putItem(playlist.getEntry(menuItemIndex), 0, CacheState.QUEUED);
                        }
                        refreshList = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.putItem(playlist
                                .getEntry(menuItemIndex), 0, CacheState.QUEUED);
                        refreshList = true;
                    }

                    if (refreshList) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;

            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuItemIndex);
                    if (audioItem != null) {
                        // Deletes through the bound cache service, or starts that service with a
                        // DELETE intent when it is unbound.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem
                                    .getUri());
                        }
                        else {
                            // Use an intent to get the service to manage the
                            // deletion.
                            Intent intent = new Intent(
                                    "com.mivorio.dev315366.app300122.AudioCache.action.DELETE", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev315366.app300122.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;

            default:
                break;
            }
        }

        // Unknown groups and items without an id go to the default handler.
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls come from a ViewStub. setInflatedId(-1) passes View.NO_ID, so the inflated
        // root keeps the id given in its layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    String titleColor = "#bebebe";
                    // Color.parseColor throws IllegalArgumentException on bad input; the title then
                    // keeps its layout color.
                    try {
                        titleView.setTextColor(Color.parseColor(titleColor));
                    }
                    catch (IllegalArgumentException ex) {
                    }

                }
            }
        }

        // Only play, pause and stop get this activity as their click listener here.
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

        //Set-up theme.
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getDefaultTheme(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ThemeHelper.setupHomeButton(ab, false,
                    themeHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, ab, themeIndex);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.radio41672_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // The value is ARGB: a dark grey at about half opacity, laid over the background
            // image.
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        // Becomes true when the dialog was showing or a fetch was pending, and that forces the
        // playlist load below to use a maximum age of 0.
        boolean trackInfoPresent = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean(SHOWING_TRACK_INFO);
            trackInfoPresent = showingTrackInfo;

            trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (trackInfoItem != null) {
                trackInfoPresent = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            // The restored status text is put back on the title line.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshProgressPending = savedInstanceState
                    .getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            refreshActionNeeded = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_LOADED);
        }
        refreshOnResume = false;
        // When the manager is not already loading, this activity decides how to get its playlist;
        // otherwise it waits for the manager's broadcasts.
        if (!Radio41672_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41672_track_types,
                    R.array.Radio41672_track_files);
            if (playlistExpandable) {
                //The playlist can be expanded.  Expand it via the Radio41672_PlaylistManager service.
                refreshActionNeeded = true;
                //Refresh the playlist if it is 24 hours old.
                long playlistMaxAgeInMillis = showingTrackInfo || trackInfoPresent ? 0
                        : DateUtils.DAY_IN_MILLIS;
                // The maximum age is 0 when track info is being restored, and otherwise one day,
                // 86,400,000 ms.
                loadPlaylist(playlistMaxAgeInMillis);
            }
            else {
                //The playlist is built directly from the track resource arrays.
                playlist = new PlaylistBuilder(this)
                        .setBaseFolder("Radio41672/radio_playlist_300122_315366_41672")
                        .setTrackResources(this, TRACK_FILES_RES_ID, TRACK_TITLES_RES_ID, TRACK_DESCRIPTIONS_RES_ID,
                                TRACK_TYPES_RES_ID)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName())
                        .build();
                // No manager broadcast follows this path, so the adapter is set up here directly.
                refreshList(listView);
            }
        }
        else {
            // On a fresh start the flags are computed here; after a restart they were already read
            // from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41672_track_types,
                        R.array.Radio41672_track_files);
                refreshActionNeeded = playlistExpandable;
            }
            if (Radio41672_PlaylistManager.isExpanding(this)) {
                //The Radio41672_PlaylistManager is expanding the playlist.  Start the refresh action item.
                showRefreshProgress();
            }
        }

        // Use the volume control buttons to adjust the music volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.onCreate(this);

        AppStarter.start(this);

        //Get display rotation state.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because the context menu is registered only for the list view.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int menuItemIndex = (playlistOffset + info.position);
        // Rows outside the playlist get no menu entries at all.
        if (playlist != null && playlist.isValidIndex(menuItemIndex)) {
            AudioItem audioItem = playlist.getItem(menuItemIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Each entry uses the row position as its item id, which onContextItemSelected
                // converts back with playlistOffset.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is added only when isNonGsmDevice returns true.
            if (allowRingtone) {
                if (isNonGsmDevice()) {
                    menu.add(1, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
            }
            if (allowNotificationSound) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (allowAlarmSound) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (allowShare) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_TRACK_INFO:
            // Both the OK button and cancelling clear showingTrackInfo. After that,
            // onSaveInstanceState stops recording the dialog's scroll position and onPrepareDialog
            // stops filling it in.
            trackInfoView = LayoutInflater.from(this)
                    .inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface d,
                                        final int which) {
                                    d.dismiss();
                                    showingTrackInfo = false;
                                }
                            }).setOnCancelListener(new OnCancelListener() {
                        /** {@inheritDoc} */
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            showingTrackInfo = false;
                        }
                    }).create();
            break;

        case DIALOG_LOADING_ARTICLE:
            // Cancelling stops the metadata task and removes the managed dialog, so the next
            // showDialog builds it and prepares it afresh.
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
            ((ProgressDialog) dialog).setIndeterminate(true);
            ((ProgressDialog) dialog)
                    .setOnCancelListener(new OnCancelListener() {
                        /** {@inheritDoc} */
                        public void onCancel(DialogInterface dialog) {
                            if (trackInfoTask != null) {
                                trackInfoTask.cancel(true);
                                trackInfoTask = null;
                            }
                            dialog.dismiss();
                            removeDialog(DIALOG_LOADING_ARTICLE);
                        }
                    });
            break;

        case DIALOG_ABOUT:
            dialog = AboutDialog.createDialog(this);
            break;

        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share action is set up only when showShareAction is true; otherwise the item is
        // removed.
        if (showShareAction) {
            // Initialize the ShareActionProvider
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider mShareActionProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                mShareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                mShareActionProvider.setShareIntent(shareIntent);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.inflateCommonMenu(inflater, menu);

        // The refresh item stays only for expandable playlists. If progress was requested before
        // the menu existed, it is shown now.
        if (refreshActionNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        }
        else {
            // Clearing refreshMenuItem means later showRefreshProgress calls only set the pending
            // flag.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        // A metadata task that is still running is cancelled and its item dropped, so no fetch
        // stays pending after destruction.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        this.audioService = null;
        // Clearing both drawables releases the view's hold on the background image.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Tapping a row plays it; with playlistOffset at 0 the index equals the row position.
        int menuItemIndex = playlistOffset + position;
        if (menuItemIndex >= 0) {
            playTrack(menuItemIndex);
            AnalyticsHelper.sendEvent("Radio", "Play", ID);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int menuItemIndex = item.getItemId();
        switch (menuItemIndex) {
        case R.id.stop:
            handled = true;
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        Radio41672.this, audioService.getClass());
                startService(intent);
            }
            break;

        case R.id.refresh:
            handled = true;
            // The list position and current track are stored before expanding, so refreshList can
            // restore them when the new list arrives.
            savePlaybackState();
            expandPlaylist();
            AnalyticsHelper.sendEvent("Radio", "Refresh", "Radio41672");
            AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);
            break;

        case R.id.share:
            handled = true;
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            break;

        // handled stays false for the shuffle items, so they also reach ThemeHelper and super.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        // The repeat items are handled here only when there is a playlist; otherwise they fall
        // through to ThemeHelper and super.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                handled = true;
                setRepeatMode(RepeatMode.OFF, null);
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                handled = true;
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                handled = true;
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
            break;

        case R.id.goto_current_track:
            // This action always ends in the no_current_track toast.
            if (playlist != null) {
                AudioService playService = this.audioService;
            }
            handled = true;
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                    .show();
            break;

        default:
            break;
        }

        // Unhandled items go first to the shared theme menu and then to the default handler.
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
        // The list position and player state are saved on every pause so that refreshList can
        // restore them.
        savePlaybackState();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
        case DIALOG_TRACK_INFO:
            // The dialog is filled only while showingTrackInfo is set and the view exists. Every
            // field follows one rule: non-empty text shows its heading, line and text view, and
            // null or empty text hides all three.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // An empty title shows the track_has_no_title text instead of hiding the
                        // row.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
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

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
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

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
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
                        //Description text present.  Scroll view to position.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting delays the scroll until the dialog has been laid out; it
                            // restores the saved offset or returns to the top.
                            if (trackInfoScrollY > 0) {
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                            else {
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, 0);
                                    }
                                });
                            }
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

        case DIALOG_LOADING_ARTICLE:
            // trackInfoItem was set by the context menu or restored from the bundle.
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                // Live streams are read with RemoteTrackInfoTask from the URI. Assets use ExtractMetadataTask
                // on an opened descriptor, and other files use InfoLoadTask on the URI.
                if (audioItem.getType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    //Track info listener for live streams.
                    StreamInfoListener streamInfoListener = new StreamInfoListener(this, audioItem);
                    RemoteTrackInfoTask streamInfoTask = new RemoteTrackInfoTask(streamInfoListener);
                    trackInfoTask = streamInfoTask;
                    streamInfoTask.execute(new String[] { audioItem.getUri() });
                }
                else {
                    trackInfoItem = audioItem;
                    //Track info listener for assets and files.
                    TrackInfoListener trackInfoListener = new TrackInfoListener(this, audioItem);
                    if (audioItem.isAsset()) {
                        ExtractMetadataTask assetInfoTask = new ExtractMetadataTask(trackInfoListener);
                        trackInfoTask = assetInfoTask;
                        try {
                            String assetPath = audioItem.getUri();
                            String assetFolder = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder prefixes the asset name, so folder f
                            // with URI a.mp3 gives f/a.mp3.
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                assetPath = assetFolder + "/" + assetPath;
                            }
                            // openFd throws IOException when the asset can't be opened, which
                            // leads to the catch below.
                            assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            // On failure the task and item are cleared and the dialog's removal is
                            // posted, because the dialog is still being prepared at this point.
                            trackInfoTask = null;
                            trackInfoItem = null;
                            final AudioItem t = audioItem;
                            if (uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    public void run() {
                                        removeDialog(DIALOG_LOADING_ARTICLE);
                                        showToast("Could not get track info for " + t.getTitle());
                                    }
                                });
                            }
                        }
                    }
                    else {
                        InfoLoadTask fileInfoTask = new InfoLoadTask(trackInfoListener);
                        trackInfoTask = fileInfoTask;
                        fileInfoTask.execute(new String[] { audioItem.getUri() });
                    }
                }
            }
            else {
                // With no item there is nothing to fetch, so removal of the loading dialog is
                // posted.
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        public void run() {
                            removeDialog(DIALOG_LOADING_ARTICLE);
                        }
                    });
                }
                AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
            break;

        case DIALOG_ABOUT:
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
        super.onRestart();
        // Only expandable playlists resync on restart: an EXPANDED status re-expands, a SAVED
        // status reloads with a one-day maximum age, and any other status is left alone.
        if (playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus status = Radio41672_PlaylistManager
                    .readStatus(this);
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
        // Held until onResume applies it to the list.
        listState = savedInstanceState.getParcelable(LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved scroll state is applied once and then dropped, so later resumes keep the
        // user's current position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears the flag.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The list's scroll state is stored both in the field and in the bundle.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(LIST_STATE, listState);
        // A pending fetch item is saved so that onCreate can restore it and force a fresh load.
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }
        savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read only while the info dialog is shown; otherwise the field keeps
        // its last value but nothing is written under that key.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(START_PROGRESS_WHEN_ACTION_READY,
                refreshProgressPending);
        savedInstanceState.putBoolean(NEED_REFRESH_ACTION, refreshActionNeeded);
        savedInstanceState.putBoolean(PLAYLIST_LOADED, playlistExpandable);
        savedInstanceState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onStart(this);

        ThemeHelper.updateActionBar(getSupportActionBar(), themeIndex);

        playerType = PodcastPreferences.getPlaybackMode(this);

        // Binds once per start. bindRequested stays set until onStop, so onStart does not bind
        // again before the connection reports back.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent(
                    "com.mivorio.dev315366.app300122.audio.action.START",
                    null, Radio41672.this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE creates the service if needed, and the START action and PLAYER_TYPE
            // extra travel on the binding intent.
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        //Register the audio service receiver.
        IntentFilter filter;
        // Each receiver is created and registered only when its field is null, and onStop nulls
        // each field after unregistering, which keeps one registration per start.
        if (audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
            // Because the filter lists only CATEGORY_DEFAULT, a broadcast matches only if it
            // carries no categories or only that one.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio41672$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        //Register the set ringtone receiver.
        if (setRingtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio41672$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        //Register the playlist manager receiver.
        if (playlistManagerReceiver == null) {
            filter = new IntentFilter(
                    "com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio41672$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Does nothing while audioService is null.
        updatePlaybackUi();

        AnalyticsHelper.onActivityStart(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // An expandable playlist is saved unless the manager is already saving it.
        if (playlistExpandable && !Radio41672_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        // Any running load task is cancelled and dropped.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Removing the callbacks stops the once-a-second progress updates.
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressUpdater);
        }
        // Unbinds when a bind was requested, even if the connection never reported back, and
        // resets both flags for the next onStart.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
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
        // The view references are dropped, so the next lookups fetch the views from the layout
        // again.
        trackTitleView = null;
        seekBar = null;

        // Leaves neither a spinner nor a pending spinner behind.
        hideRefreshProgress();

        AdManager.onStop(this);
        AnalyticsHelper.onActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * Expands the track resources into a playlist via the playlist manager service.
     */
    final void expandPlaylist() {
        //Use the Radio41672_PlaylistManager to expand the playlist.
        Intent intent;
        intent = new Intent("com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio41672_PlaylistManager.class);

        // The builder gets no track resources. Their ids travel as intent extras, and this list is
        // handed over through the static current-playlist slot before the service starts.
        PlaylistBuilder builder = new PlaylistBuilder(this);
        builder.setBaseFolder("Radio41672/radio_playlist_300122_315366_41672");
        builder.setExpandMode(ExpandMode.AUTOMATIC);
        builder.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF);
        builder.setOwnerClass(getClass().getName());
        Playlist playlist = builder.build();
        if (playlist != null) {
            Radio41672_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID",
                    TRACK_FILES_RES_ID);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID",
                    TRACK_TITLES_RES_ID);
            intent.putExtra(
                    "com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    TRACK_DESCRIPTIONS_RES_ID);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    TRACK_TYPES_RES_ID);
            intent.putExtra(
                    "com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            // The manager is asked to save after expanding, and the PLAYLIST_EXPANDED branch of
            // PlaylistManagerReceiver does not save again.
            intent.putExtra(
                    "com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            // The spinner shows until PLAYLIST_EXPANDED, or an ERROR with ERROR_EXPANDING status,
            // hides it.
            showRefreshProgress();
        }
        else {
            // If the builder returns null, the user is told and the list is redrawn with the
            // playlist already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            ListView listView = getListView();
            refreshList(listView);
        }

    }

    /**
     * Saves the playlist on a background thread.
     */
    final void savePlaylist() {
        Intent intent;
        intent = new Intent("com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.action.SAVE", null,
                this, Radio41672_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The playlist is handed to the manager through the static slot just before the SAVE
        // intent is sent; a null playlist is handed over as it is.
        Radio41672_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Saves the current list position and the playlist's state and current
     * track.
     */
    private void savePlaybackState() {
        // The position is the first visible row plus its top edge in pixels, which refreshList
        // passes to setSelectionFromTop; an empty list gives a top of 0.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        // Save the player state.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, index);
                editor.putInt(LIST_TOP, top);
                if (playlist != null) {
                    // The player state is stored by its enum name, along with the current index.
                    String playerState = playlist.getPlayerState().name();
                    editor.putString(PLAYER_STATE, playerState);
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                // commit writes the values synchronously before returning.
                editor.commit();
            }
        }
    }

    /**
     * Shows the refresh progress in the action bar, or remembers to show it
     * once the refresh action is available.
     */
    private void showRefreshProgress() {
        // With the menu item present the spinner replaces it at once; otherwise
        // onCreateOptionsMenu shows the spinner when it finds the pending flag.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        }
        else {
            refreshProgressPending = true;
        }
    }

    /**
     * Removes the refresh progress from the action bar.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // The pending flag is cleared even without a menu item, so a later menu build shows no
        // spinner.
        refreshProgressPending = false;
    }

    /**
     * True only when the service is bound, this activity has a playlist, and isSamePlaylist
     * matches it to the service's playlist. The receivers and controls use this test to ignore
     * other playlists.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Returns whether a ringtone can be set on this device.
     * 
     * @return <code>true</code> if there is no telephony service, or if the
     *         device has a phone radio.
     */
    private boolean isNonGsmDevice() {
        boolean nonGsmDevice = false;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            nonGsmDevice = true;
        } else {
            int phoneType = telephonyManager.getPhoneType();
            // Any phone type other than PHONE_TYPE_NONE counts, so a device without a telephone
            // radio returns false.
            if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
                nonGsmDevice = true;
            }
        }
        return nonGsmDevice;
    }

    /**
     * Creates an intent that can be used with a Share Action Provider.
     * 
     * @return An share intent.
     */
    private Intent createShareIntent() {
        String shareText = "";
        // While the service is active, the share text is its now-playing text, skipped when it
        // equals the no_track message, followed by the current item's shareable URI.
        if (audioService != null && audioService.isActive()) {
            String text = audioService.getNowPlayingText();
            if (text != null && text.length() > 0) {
                if (!text.equals(getString(R.string.no_track))) {
                    text = getString(R.string.listening_to, text);
                    shareText = text;
                }
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasShareableUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += audioItem.getUri();
            }
        }
        else if (playlist != null) {
            // Otherwise the local playlist's current item is described by buildListeningText; an
            // index of -1 means no item is selected.
            int currentIndex = playlist.getCurrentIndex();
            if (currentIndex != -1) {
                AudioItem item = playlist.getCurrentItem();
                shareText = buildListeningText(item);
            }
        }
        // The fallback when nothing else produced text is listening_to with the theme title.
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeIndex));
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Updates the track title, the elapsed time and the play and pause
     * buttons when the audio service plays this playlist.
     */
    final void updatePlaybackUi() {
        // Acts only when the service holds this playlist; otherwise the controls keep their
        // current state.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                // The title is refreshed from the service only after the view reference was
                // dropped, in onStop or playTrack.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                if (seekBar == null) {
                    seekBar = (SeekBar) findViewById(R.id.seekbar);
                }
                if (seekBar != null) {
                    // The seek bar's range is the track duration, in the same units as the
                    // position that AudioServiceReceiver writes.
                    seekBar.setMax(audioService.getDuration());
                }
                int seekPosition = audioService.getPosition();
                // A position of -1 means the service has none yet, and it is shown as 0:00.
                if (seekPosition != -1) {
                    String elapsedTime = TimeFormatter.format(seekPosition);
                    setElapsedTime(elapsedTime);
                } else {
                    setElapsedTime("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        // Removing the callback before posting leaves at most one pending tick, so
                        // repeated calls don't speed up the updates.
                        timeCurrentView.removeCallbacks(progressUpdater);
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
            else {
                // An inactive service resets the time to 0:00.
                setElapsedTime("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Cancels the task without clearing loadTask; onStop clears the field.
     */
    void cancelCacheSyncTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    void startCacheSyncTask() {
        // The activity is set on the task before execute, so it is in place when the task runs.
        loadTask = new Radio41672LoadTask();
        loadTask.radio = this;
        loadTask.execute();
    }

    /**
     * Loads the saved playlist via the playlist manager service.
     */
    private void loadPlaylist(long playlistMaxAgeInMillis) {
        Intent intent;
        // PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts,
        // and the maximum age is passed to the manager unchanged.
        intent = new Intent("com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.action.LOAD", null, this,
                Radio41672_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS",
                playlistMaxAgeInMillis);
        startService(intent);
    }

    void refreshList(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter for the current playlist. Later calls swap the
            // playlist into the existing adapter, which must be a PlaylistAdapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Radio41672.this,
                        playlist, R.layout.audio_list_row_radio41672));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll position stored by savePlaybackState, or the top when none was
            // saved.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt(LIST_INDEX, 0);
                int listTop = preferences.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Track 0 autoplays only if the service is idle, or stopped on another playlist. The
            // flag stays set while the playlist or the service is missing, so a later call can try
            // again.
            if (refreshOnResume) {
                if (playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isIdle()
                            || (audioService.isStopped() && !samePlaylist)) {
                        playTrack(0);
                    }
                    refreshOnResume = false;
                }
            }
        }
    }

    /**
     * Attaches the new playlist as the current playlist and restores the current track.
     * @param newPlaylist   The playlist loaded from the disk or downloaded from the server.
     */
    static void attachPlaylist(Radio41672 gallery, Playlist newPlaylist) {
        // Without a bound service or a new playlist, nothing happens.
        if (gallery.audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = gallery.audioService.getPlaylist();
            // When the service has no playlist, the state copying is skipped and the new list is
            // simply attached below.
            if (currentPlaylist != null) {
                Playlist.synchronizeState();
                // When the service's playlist is not the activity's current one, the new list must
                // match it by isSamePlaylist, or the method returns without attaching. The current
                // index is kept from the service's playlist if its item there matches the
                // service's current item. Otherwise it is found in the new list with indexOf, then
                // by URI.
                if (!currentPlaylist.sameAs(gallery.playlist)) {
                    if (! currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentItemIndex = currentPlaylist.getCurrentIndex();
                    if (currentItemIndex == -1
                            || !AudioItem.isSameItem(currentPlaylist.getItem(currentItemIndex),
                                    gallery.audioService.getCurrentItem())) {
                        AudioItem serviceItem = gallery.audioService.getCurrentItem();
                        if (serviceItem != null) {
                            //Get the previous AudioItem.
                            currentItemIndex = newPlaylist.indexOf(serviceItem);
                            //If it's not there, see if there is an item in the list with the same URI.
                            if (currentItemIndex == -1) {
                                // For example, if the service's item is at index 4 of its own list
                                // and only its URI appears in the new list, at index 2, the new
                                // list's current index becomes 2.
                                currentItemIndex = newPlaylist.indexOfUri(serviceItem.getUri());
                            }
                        }
                        else {
                            currentItemIndex = -1;
                        }
                    }
                    // -1, or any index outside the new list, leaves the new list's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(currentItemIndex)) {
                        newPlaylist.setCurrentIndex(currentItemIndex);
                    }
                }
                // The service's playback state is copied onto the new list before the list is
                // attached.
                newPlaylist.setPlaybackState(gallery.audioService.getState());
            }
            
            //Attach the new playlist to the audio service.
            gallery.audioService.setPlaylist(newPlaylist);
            gallery.audioService.absolveUserInteraction();
        }
    }

    /**
     * Returns whether the track with the given URI is in the audio cache.
     */
    boolean isCached(String uri) {
        // Returns false early for a missing service or an empty URI, so getLocalPath is only
        // called with a real URI; the file check is on the cache's local path.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Sets the playlist mode on this activity's and the service's playlists
     * and stores it in the preferences.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        // The mode is applied to this activity's list and to the service's list, which may be a
        // different object.
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        // Stored in the shared AudioActivity preferences file, which getPlaylistMode reads first.
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        // The menu selections pass null, so only the shuffle button shows a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the repeat mode on the service and the playlist and stores it in
     * the preferences.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // The service gets the mode through its own setter and the playlist gets it separately;
        // REPEAT_MODE goes to the same shared preferences file as the playlist mode.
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
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        // A null or empty message shows no toast, which is the case for the menu items.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Creates and displays a toast message.
     * 
     * @param message
     *            the message to detail
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The single toast is created once with empty text, and after that only its text
            // changes.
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
     * Shows the pause button while this playlist is playing, otherwise the
     * play button.
     */
    void updatePlayButtons(boolean playing) {
        // Pause shows only when playing is true and the service holds this playlist, so playing on
        // another playlist still shows play. When both buttons exist, exactly one of them is
        // visible.
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Assigns the supplied string to the elapsed time view.
     * <p>
     * If the text view is null, the layout is requeried to get the text view.
     * </p>
     * 
     * @param text
     *            The text to assign to the text view.
     */
    void setElapsedTime(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Starts the play back of the audio track at the specified list view
     * position.
     * 
     * @param position
     *            the position in the playlist to start.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            // The playlist's current index moves even if the service is unbound and nothing plays.
            playlist.setCurrentIndex(position);
        }
        // The adapter's item at this position is used as the AudioItem; with playlistOffset at 0
        // the position is also the playlist index.
        Object listItem = getListAdapter().getItem(position);
        AudioItem audioItem = (AudioItem) listItem;
        if (audioItem != null && audioService != null) {
            // The service gets this playlist before the play intent, and TRACK_INDEX names the
            // position to start from.
            audioService.setPlaylist(playlist);
            audioService.absolveUserInteraction();
            audioService.doubtUserInteraction(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    Radio41672.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX",
                    position);
            startService(intent);
            // Dropping the title view makes updatePlaybackUi refresh the title from the service.
            trackTitleView = null;
            // If the service isn't bound yet, the play intent is also used to bind; otherwise the
            // controls are updated now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
            else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Assigns the supplied string to the track title view and keeps it as the
     * status text.
     * <p>
     * If the text view is null, the layout is requeried to get the text view.
     * </p>
     * 
     * @param text
     *            The text to assign to the text view.
     */
    void setTrackTitle(String text) {
        // statusText is updated even when the view can't be found, so it is still saved in the
        // bundle and compared by the receivers.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Sets the specified playlist item as a ringtone, notification or alarm
     * sound.
     * 
     * @param playlistIndex
     *            the index of the item in the playlist
     * @param ringtoneType
     *            the RingtoneManager type to set
     */
    private void setAsRingtone(int playlistIndex, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        // External storage must be mounted; otherwise the user is told which kind of sound could
        // not be set.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(playlistIndex)) {
                    item = playlist.getItem(playlistIndex);
                }
                if (item != null) {
                    // Live streams can't be used as a sound and are refused with a toast.
                    if (item.getType().isLiveStream()) {
                        String ringtoneName = getRingtoneTypeName(ringtoneType);
                        String text = getString(R.string.unable_to_set_live_stream,
                                ringtoneName);
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    }
                    else if (isNonGsmDevice() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        // Notification and alarm sounds are always allowed, while the ringtone
                        // type needs isNonGsmDevice to return true. SetRingtoneService receives
                        // the item, its playlist folder and the type, and SetRingtoneReceiver
                        // listens for that service's RINGTONE_SET and ERROR broadcasts.
                        Intent intent = new Intent(
                                Radio41672.this,
                                SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                    else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else {
            String ringtoneName = getRingtoneTypeName(ringtoneType);
            String text = getString(R.string.unable_to_set_no_external_storage,
                    ringtoneName);
            Toast.makeText(Radio41672.this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the name of the ringtone type or throws an exception.
     * 
     * @param ringtoneType
     *            the ringtone type to get a name for.
     * @return The localize name of the ringtone type.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneName;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            ringtoneName = getString(R.string.ringtone);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            ringtoneName = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_ALARM:
            ringtoneName = getString(R.string.alarm_sound);
            break;

        default:
            // Only the three RingtoneManager types used by the context menu have names; any other
            // value throws.
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneName;
    }

    /**
     * Returns the playlist mode to use for this activity's playlist.
     * @return  The PlaylistMode to set the gallery's playlist.
     */
    final PlaylistMode getPlaylistMode() {
        // The saved PLAYLIST_MODE preference takes precedence, and an unknown stored name makes
        // valueOf throw.
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        // Without a saved mode, the order is this playlist's mode, then the service's, then
        // SEQUENTIAL.
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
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
     * Keys in this activity's own preferences for the list scroll position, written by
     * savePlaybackState and read by refreshList.
     */
    private static final String LIST_TOP = "listTop";

    private static final String LIST_INDEX = "listIndex";

    /**
     * Bundle key for the list view's saved state.
     */
    private static final String LIST_STATE = "listState";

    /**
     * Preference keys for the playlist's current index and player state, written by
     * savePlaybackState.
     */
    private static final String CURRENT_TRACK = "currentTrack";

    private static final String PLAYER_STATE = "playerState";

    /**
     * Dialog ids for showDialog; onCreateDialog and onPrepareDialog switch on them, and any other
     * id goes to super.
     */
    private static final int DIALOG_ABOUT = 0;

    private static final int DIALOG_TRACK_INFO = 2;

    private static final int DIALOG_LOADING_ARTICLE = 3;
}
