/*
 * Runs the radio playlist screen. It obtains a playlist, either built directly from resource
 * arrays or loaded and expanded through Radio41665_PlaylistManager, shows it in a list, and drives
 * AudioService to play, pause, stop and step through tracks. onCreate picks how to get the
 * playlist; onStart binds the service and registers three receivers; onStop saves, unbinds and
 * unregisters, so every start must be matched by a stop. The receivers call back into the
 * package-private fields and methods here on the main thread. Scroll position goes to the
 * activity's own preferences, playlist and repeat modes to a named preferences file, and
 * track-info dialog state to the saved bundle.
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

public class Radio41665 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabledByDefault = true;
    /**
     * Shared by every instance; onCreate asks it whether the action bar home button should act as
     * up for the "list" screen.
     */
    private static HomeUpChecker homeUpChecker = new HomeUpChecker();

    /**
     * Dialog ids for showDialog and onCreateDialog; only DIALOG_GETTING_TRACK_INFO is visible
     * outside the class.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * -1 means no theme has been chosen yet; onCreate replaces it with ThemeHelper's default, and
     * the value then goes to every ThemeHelper call and to the share fallback text.
     */
    int themeId = -1;

    /**
     * Display rotation read at the end of onCreate; it stays -1 if no display is returned.
     */
    private int lastRotation = -1;

    /**
     * Reloaded from PodcastPreferences on every onStart, so the initial value lasts only until the
     * first start.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;

    ///////////////////////////////////////////////////////////////////////
    // Service bindings and Intent receivers
    ///////////////////////////////////////////////////////////////////////
    private ServiceConnection audioServiceConnection = new Radio41665PlaybackServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio41665CacheServiceConnection(this);
    /**
     * The three receivers are created and registered in onStart, then unregistered and set back to
     * null in onStop; the null checks in onStart keep a receiver from being registered twice.
     */
    private Radio41665$AudioServiceReceiver audioServiceReceiver;
    private Radio41665$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio41665$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Reference to the playback service. onDestroy sets it to null, and the code here tests it for
     * null, directly or through isPlayingThisPlaylist, before each use.
     */
    AudioService audioService;

    /**
     * serviceBound and bindRequested together guard bindService: onStart binds only when both are
     * false, playTrack binds when serviceBound is false, and onStop unbinds when either is true
     * and then clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * When this is null, the context-menu cache actions fall back to starting AudioCacheService
     * with an intent, and isFileCached reports false.
     */
    AudioCacheService audioCacheService;

    ///////////////////////////////////////////////////////////////////////
    // Playlist and its features
    ///////////////////////////////////////////////////////////////////////
    Playlist playlist;

    /**
     * Created fresh by startCacheSyncTask; onStop cancels it and drops the reference.
     */
    private Radio41665CacheSyncTask cacheSyncTask;
    AudioCache backgroundTask;
    boolean listLoaded = false;
    /**
     * True when the track arrays call for expandable storage. It decides between loading and
     * building in onCreate, saving in onStop and reloading in onRestart, and it survives rotation
     * through the saved bundle.
     */
    private boolean playlistExpandable;

    ///////////////////////////////////////////////////////////////////////
    // Audio context menu
    ///////////////////////////////////////////////////////////////////////

    // Right click menu options - enable or disable here
    private boolean ringtoneEnabled = false;
    /**
     * The ringtone, notification and alarm flags, together with shareEnabled, gate both the
     * entries added in onCreateContextMenu and the handling in onContextItemSelected, so a
     * disabled entry is neither shown nor acted on.
     */
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;

    ///////////////////////////////////////////////////////////////////////
    // Share menu
    ///////////////////////////////////////////////////////////////////////
    private boolean shareAvailable = false;

    ///////////////////////////////////////////////////////////////////////
    // List rendering
    ///////////////////////////////////////////////////////////////////////
    private Parcelable savedListState;

    ///////////////////////////////////////////////////////////////////////
    // Playing audio and its user interface
    ///////////////////////////////////////////////////////////////////////
    boolean needsListRefresh;
    boolean blinkOn;

    boolean serviceReady;
    /**
     * Whether the refresh menu item is kept; it is set when the playlist is expandable and is
     * carried across rotation under NeedRefreshAction.
     */
    private boolean refreshNeeded;

    /**
     * Holds a progress request made before the options menu existed; onCreateOptionsMenu replays
     * it once refreshMenuItem is found.
     */
    private boolean progressRequested;

    /**
     * True while the track info dialog is meant to be shown. It is saved in the bundle, and while
     * it is set onCreate loads the playlist with a max age of 0 instead of one day.
     */
    boolean showingTrackInfo;

    /**
     * Track info values shown by onPrepareDialog; they are copied into and out of the saved bundle
     * so the dialog and its scroll offset survive rotation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. It is set before showDialog so onPrepareDialog can
     * read it, cleared when opening an asset fails and in onDestroy, and saved under
     * GettingTrackInfo.
     */
    AudioItem pendingTrackInfoItem;
    private View trackInfoView;

    // The background image
    private ImageView backgroundImage;

    // Timers and callbacks
    private final Handler handler = new Handler();
    /**
     * The ticker runs Radio41665BlinkRunnable; the receivers start it on pause and stop it when
     * playback prepares, plays or stops.
     */
    ProgressTicker progressTicker = new ProgressTicker(new Radio41665BlinkRunnable(this));
    /**
     * updateProgress posts this on currentTimeView one second ahead while the service is playing;
     * onStop removes it.
     */
    Runnable progressUpdater = new Radio41665ProgressUpdater(this);

    // Actionbar menu items
    private MenuItem refreshMenuItem;

    // UI widgets, various features
    SeekBar seekBar;
    /**
     * Found on first use by setCurrentTime; the receivers test it for null before they change its
     * visibility.
     */
    TextView currentTimeView;
    /**
     * playTrack and onStop clear this; updateProgress takes null as the sign that the title must
     * be read again from the service.
     */
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Last text passed to setTrackTitle, kept even when the view is missing; it is saved in the
     * bundle and compared against no_track by the audio receiver.
     */
    String statusText;
    /**
     * Created on first use by showToast and reused after that, so each new mode message updates
     * one toast.
     */
    private Toast statusToast = null;

    /**
     * The running track-info task, whichever of the three task types started it; onDestroy cancels
     * it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Set to true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingInstance;

    /**
     * Added to list positions to get playlist indexes. It is private and never assigned in this
     * class, so it stays 0 and a list position equals its playlist index.
     */
    private int positionOffset;

    /**
     * Example: title "Morning Show", album "Intro", track artist "Band" gives "Morning Show (Intro,
     * Band)", then the URI is appended after a space when the item shares it. With no title
     * the URI alone is used, or empty text if that is missing too; a null item also gives empty
     * text. A non-empty result is wrapped by listening_to.
     */
    private String buildTrackText(AudioItem item) {
        // Starts empty, so a null item yields empty text.
        String trackText = "";

        if (item != null) {
            trackText = item.getTitle();
            if (trackText != null && trackText.length() > 0) {
                // The local named title holds the album artist. It, the album and the track artist
                // fill the parentheses in that order, separated by commas, and empty ones are
                // skipped; for example, title News, no album artist, album Live and track artist
                // Band give News (Live, Band).
                String title = item.getAlbumArtist();
                String album = item.getAlbum();
                String artist = item.getTrackArtist();
                boolean hasTitle = title != null && title.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                if (hasTitle || hasAlbum || hasArtist) {
                    trackText += " (";
                    if (hasTitle) {
                        trackText += title;
                        if (hasAlbum) {
                            trackText += ", " + album;
                        }
                        if (hasArtist) {
                            trackText += ", " + artist;
                        }
                    } else if (hasAlbum) {
                        trackText += album;
                        if (hasArtist) {
                            trackText += ", " + artist;
                        }
                    } else if (hasArtist) {
                        trackText += artist;
                    }
                    trackText += ")";
                }
                // The URI is added in this branch only when a title was present and the item
                // reports a shareable URI.
                if (item.hasShareableUri()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += item.getUri();
                }
            } else {
                // Without a title, the URI is used whether or not it is shareable; a null or empty
                // URI leaves the text empty.
                trackText = item.getUri();
                if (trackText == null || trackText.length() <= 0) {
                    trackText = "";
                }
            }
        }

        // Empty text stays empty so callers can detect it and use their own fallback.
        return trackText.length() > 0 ? getString(R.string.listening_to, trackText) : "";
    }

    /**
     * The checks run in order: external storage must be mounted, a playlist must exist, the index
     * must be valid, the item must not be a live stream, and a ringtone needs telephony. Each
     * failure shows its own long toast, and notification and alarm sounds skip the telephony
     * check. getTypeName accepts only the three RingtoneManager types that the context menu
     * passes.
     */
    private void setAsRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        // SetRingtoneService does the work; its result broadcasts go to the
                        // ringtone receiver registered in onStart.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", item);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load Radio41665_playlist.json. The answer arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and on PLAYLIST_NOT_LOADED the receiver
     * calls expandPlaylist. Callers pass either one day (86,400,000 ms) or 0 as the max age extra.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41665.PlaylistManager.action.LOAD", null, this, Radio41665_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41665_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Installs the current playlist into the list: the first call creates the PlaylistAdapter, and
     * later calls swap the playlist into it. A null listView makes the whole call do nothing.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            // Setup adapter and selections
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio41665));
            } else {
                // The cast assumes the adapter was created here as a PlaylistAdapter.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll position that savePlaybackPosition wrote; with no saved values
            // the list goes to row 0 with offset 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Runs once each time needsListRefresh is set. Track 0 starts when the service is
            // idle, or stopped on a different playlist, and any other service state is left alone.
            // The flag is cleared even when no track starts.
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !samePlaylist)) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    /**
     * Applies the mode both to the screen's playlist and to the service's playlist, which may be
     * different objects, then stores it under PLAYLIST_MODE, where getPlaylistMode looks first.
     * commit writes synchronously. The toast appears only for a non-empty message; the menu
     * callers pass null.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE);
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
     * Follows the same pattern as setPlaylistMode for REPEAT_MODE, except that the service itself
     * is told the mode. A playlist that is later loaded or expanded has its repeat mode forced to
     * OFF by the playlist receiver and by expandPlaylist.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * A null or empty message shows nothing.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(toastMessage);
                statusToast.show();
            }
        }
    }

    /**
     * The pause button is shown only when the caller reports preparing or playing and the service
     * is on this playlist; otherwise the play button is shown. For example, if the service is
     * playing another playlist, passing true still shows play. Both buttons are looked up on first
     * use and skipped if they are missing.
     */
    void updatePlayButtons(boolean preparedOrPlaying) {
        // Update the play button
        boolean playing = preparedOrPlaying && (isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the cache service has already stored the given track
    boolean isFileCached(String uri) {
        // Needs the bound cache service to map the URI to a local path; a null or empty URI, or no
        // cache service, gives false.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Selects the track locally and then, if the service is present, hands it this playlist and
     * sends its play action with the index as TRACK_INDEX. The same index reads the item from the
     * list adapter, so the adapter must be set and list positions must match playlist indexes.
     * With no service, the selection changes but nothing plays.
     */
    void playTrack(int position) {
        // Select the track in the playlist
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.absolveUserInteraction();

                // Prepare and start playing
                audioService.doubtUserInteraction(false);
                Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                startIntent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", position);
                startService(startIntent);
                // Cleared so that the next updateProgress reads the new track's title from the
                // service.
                trackTitleView = null;

                // Bind to the service so we can get status updates
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateProgress();
                }
            }
        }
    }

    // Hands a newly loaded playlist to the audio service, keeping the service's current track selected
    void updateServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without both a service and a new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist existingPlaylist = audioService.getPlaylist();
            if (existingPlaylist != null) {
                // Playlist.synchronizeState runs before the playlists are compared.
                Playlist.synchronizeState();
                // When the service's playlist differs from the screen's playlist, the current
                // index is carried over, but only if the new playlist is the same playlist as the
                // service's; otherwise the method returns and the service keeps what it has.
                if (!existingPlaylist.sameAs(playlist)) {
                    if (!existingPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The old index is kept if it still points at the item the service is playing.
                    // Otherwise the service's item is looked up in the new playlist, first as an
                    // item and then by URI; for example, a track playing at index 3 of the old
                    // list and held at index 5 of the new list selects index 5.
                    int currentTrackIndex = existingPlaylist.getCurrentIndex();
                    if (currentTrackIndex == -1 || !AudioItem.isSameItem(existingPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            currentTrackIndex = newPlaylist.indexOf(currentTrack);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }
                    // Only an index that the new playlist accepts as valid is applied.
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                // Whenever the service already had a playlist, its playback state is copied into
                // the new one.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Reached when the service had no playlist, or when its playlist matched the screen's
            // playlist or was the same playlist.
            audioService.setPlaylist(newPlaylist);
            audioService.absolveUserInteraction();
        }
    }

    /**
     * statusText is updated before the view lookup, so the text is kept for the bundle even when
     * the controls are missing.
     */
    void setTrackTitle(String trackText) {
        statusText = trackText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackText);
        }
    }

    /**
     * Display name of a ringtone type, used in the ringtone messages.
     * @param type One of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
     * @return The name of the type.
     */
    private String getTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            // Any other value throws; the context menu passes only the three RingtoneManager
            // constants.
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Builds a playlist skeleton from the base folder and current modes, without the track
     * resources that onCreate passes, and stores it in the manager's shared current-playlist slot
     * before starting the EXPAND action with the resource array ids. The playlist receiver hides
     * the progress indicator shown here when it gets PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * error.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41665.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio41665_PlaylistManager.class);
        // This local shadows the playlist field, which is not changed here.
        Playlist playlist = (new PlaylistBuilder(this))
            .setBaseFolder("Radio41665/radio_playlist_300122_315366_41665")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwnerClass(getClass().getName())
            .build();
        if (playlist != null) {
            Radio41665_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", R.array.Radio41665_track_files);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio41665_track_titles);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio41665_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio41665_track_types);
            // The same file name as in loadPlaylist is passed, together with SAVE_AFTER_EXPANDING.
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41665_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressIndicator();
        } else {
            // If build returns null, the list is refreshed with whatever playlist the field
            // already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Sources are tried in order: the PLAYLIST_MODE string stored by setPlaylistMode, then the
     * screen's playlist, then the service, then SEQUENTIAL. A stored name that is not a
     * PlaylistMode constant makes valueOf throw IllegalArgumentException.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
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
     * Stores the first visible row and its top pixel offset, which refreshList restores with
     * setSelectionFromTop; for example, row 7 scrolled 20 px past the top stores 7 and -20. It
     * uses getPreferences, the activity's own file, not the named file the modes use. When a
     * playlist exists, the player state and current track index are stored as well.
     */
    private void savePlaybackPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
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
     * Compares with isSamePlaylist rather than by reference.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE means no phone.
     * setAsRingtone and the context menu use this check to offer ringtones only where it passes.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The text comes from the first source that yields some: the active service's now-playing text
     * (unless it is the no_track text) plus its shareable URI, then the playlist's current item
     * through buildTrackText, then listening_to with the theme title. The result is a text/plain
     * ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String trackText = "";
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                trackText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (trackText.length() > 0) {
                    trackText += " ";
                }
                trackText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            trackText = buildTrackText(item);
        }
        if (trackText.length() == 0) {
            trackText = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId));
        }
        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, trackText);
        return result;
    }

    /**
     * If the options menu has not yet found refreshMenuItem, the request is held in
     * progressRequested, and onCreateOptionsMenu calls this method again.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressRequested = false;
        } else {
            progressRequested = true;
        }
    }

    /**
     * Also clears any held request, so a menu created later shows no spinner.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressRequested = false;
    }

    /**
     * Does nothing unless the service is on this playlist. An active service shows its position,
     * or 0:00 when it reports -1, and an inactive one shows 0:00.
     */
    final void updateProgress() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                // A null title view means playTrack or onStop cleared it, so the now-playing text
                // is fetched again.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                // removeCallbacks before postDelayed keeps at most one update pending when this
                // method is called repeatedly; the update runs 1000 ms later.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }
            // The buttons follow the service's own isPlaying here, not a state passed in by a
            // caller.
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist travels through the manager's shared current-playlist slot, so it is stored
     * there before the service starts; the receiver ignores the PLAYLIST_SAVED reply.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41665.PlaylistManager.action.SAVE", null, this, Radio41665_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41665_playlist.json");
        Radio41665_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Cancels with interruption but keeps the reference; onStop is where the reference is dropped.
     */
    void cancelCacheSyncTask() {
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
    }

    /**
     * Each call creates and runs a new task that points back at this activity.
     */
    void startCacheSyncTask() {
        cacheSyncTask = new Radio41665CacheSyncTask();
        cacheSyncTask.radio = this;
        cacheSyncTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // AdManager sees the back press before the default handling runs.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    ///////////////////////////////////////////////////////////////////////
    // Click handing
    ///////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View view) {
        // Handles the transport buttons and the shuffle and repeat indicators; a null view is
        // ignored.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Play resumes at the playlist's current index, or at 0 without a playlist, with
                // the PLAYER_TYPE value 3 that onStart also binds with; unlike playTrack, it does
                // not bind.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.absolveUserInteraction();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    startIntent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
                    startService(startIntent);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41665");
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
                // When the service is on this playlist, the service moves the track; otherwise
                // only the local selection moves and the list is redrawn, without playing
                // anything.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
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
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
                // Toggles from the stored mode, so any mode other than SEQUENTIAL turns shuffle
                // off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the
                // current mode counts as OFF, so the first press picks ONE_TRACK.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The menu item id carries the list row and the group id carries the action.
     * onCreateContextMenu builds entries in groups 1, 2, 3, 4 and 6, and this method also handles
     * groups 11 to 19. Each listed group returns true even when its flag or a precondition stops
     * it, and an unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int position = item.getItemId();
        if (position != -1) {
            // Converts the list row back into a playlist index.
            position += positionOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1: // ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // notification sound
                    if (notificationSoundEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // alarm sound
                    if (alarmSoundEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 19: // delete cached file
                    // The cache actions call the bound cache service directly, or send an intent
                    // to AudioCacheService when it is not bound.
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(selectedItem.getUri());
                            } else {
                                Intent startIntent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", selectedItem.getUri());
                                startService(startIntent);
                            }
                        }
                    }
                    break;
                case 12: // download
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        // Only downloadable items that are not live streams are fetched; this case
                        // sets AUTOPLAY to false, and the download-and-play case sets it to true.
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                Intent startIntent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", selectedItem.getUri());
                                startIntent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
                                startService(startIntent);
                            }
                        }
                    }
                    break;
                case 13: // cancel download
                    // Cancelling needs the bound cache service; no intent is sent in its place.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case 11: // download and play
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                Intent startIntent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", selectedItem.getUri());
                                startIntent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
                                startService(startIntent);
                            }
                            AnalyticsHelper.sendEvent("Radio", "Play", "Radio41665");
                        }
                    }
                    break;
                case 14: // play
                    playTrack(position);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41665");
                    break;
                case 15: // toggle play/pause
                    playTrack(position);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41665");
                    break;
                case 16: // pause
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        // Pause and stop reach the service only when the row is the current track
                        // of the playlist the service holds.
                        boolean samePlaylist = playlist.isCurrentIndex(position);
                        if (samePlaylist) {
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17: // stop
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        boolean samePlaylist = playlist.isCurrentIndex(position);
                        if (samePlaylist) {
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 18: // toggle download
                    if (audioService != null && playlist != null) {
                        // If the row is the service's current track on this playlist, the player
                        // is released before the entry is queued in the cache with 0. The list is
                        // redrawn whenever result ends up true.
                        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (samePlaylist) {
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.putItem(playlist.getEntry(position), 0, CacheState.QUEUED);
                            }
                            result = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.putItem(playlist.getEntry(position), 0, CacheState.QUEUED);
                                result = true;
                            }
                        }
                        if (result) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 6: // track info
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            selectedItem.getType().isLiveStream();
                            // Set before showDialog because onPrepareDialog reads it to start the
                            // fetch.
                            pendingTrackInfoItem = selectedItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 4: // share
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null) {
                                String trackText = buildTrackText(selectedItem);
                                // Empty text from buildTrackText falls back to listening_to with
                                // the theme title, the same fallback that createShareIntent uses.
                                if (trackText.length() == 0) {
                                    trackText = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackText);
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
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Sets up the views and action bar, restores dialog and status state from the bundle, then
     * chooses how to obtain the playlist; the playlist manager's answers arrive later through the
     * receiver registered in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Add controls if needed
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // The controls stub is inflated with the radio layout, and setInflatedId(NO_ID) lets
            // the inflated view keep its own id.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) view.findViewById(R.id.track_title);
                if (titleView != null) {
                    // parseColor throws IllegalArgumentException for a bad string, and the catch
                    // leaves the layout's color in place.
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Don't change the color
                    }
                }
            }
        }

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

        boolean gettingTrackInfo = false;

        if (themeId == -1) {
            themeId = ThemeHelper.getDefaultTheme((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean homeAsUp = homeUpChecker.shouldUseHomeAsUp(this, "list");
            ThemeHelper.setupHomeButton(actionBar, false, homeAsUp);
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);

        // Load the background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio41665_background_image);
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        // Reads back the keys that onSaveInstanceState writes; a restored pending item means a
        // track info fetch was under way.
        if (savedInstanceState != null) {
            // Restore our state from the bundle
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                gettingTrackInfo = true;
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
            progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsListRefresh = false;

        // When the manager is idle, an expandable playlist is loaded with a max age of 24 * 60 *
        // 60 * 1000 = 86,400,000 ms, or 0 while track info is showing or being fetched. Otherwise
        // the playlist is built at once from the resource arrays and shown.
        if (!Radio41665_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41665_track_types, R.array.Radio41665_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                boolean requireNewPlaylist = !showingTrackInfo && !gettingTrackInfo;
                loadPlaylist(requireNewPlaylist ? 24 * 60 * 60 * 1000 : 0l);
            } else {
                playlist = new PlaylistBuilder(this)
                    .setBaseFolder("Radio41665/radio_playlist_300122_315366_41665")
                    .setTrackResources(this, R.array.Radio41665_track_files, R.array.Radio41665_track_titles, R.array.Radio41665_track_descriptions, R.array.Radio41665_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClass(getClass().getName())
                    .build();
                refreshList(lv);
            }
        } else {
            // When the manager is busy, its result arrives by broadcast. Only a fresh launch
            // recomputes playlistExpandable, since a restored bundle already holds it, and an
            // expansion in progress shows the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41665_track_types, R.array.Radio41665_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Radio41665_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.onCreate(this);
        AppStarter.start(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Entries use the raw list row as their item id, and onContextItemSelected adds positionOffset
     * back. Nothing is added for a row that is not a valid playlist index. Track info is offered
     * only when the item exists, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Get the audio item and title to display
        super.onCreateContextMenu(menu, v, menuInfo);
        int position = info.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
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

    /**
     * DIALOG_TRACK_INFO keeps its inflated view in trackInfoView, which onPrepareDialog fills and
     * onSaveInstanceState reads the scroll offset from. The progress dialog gets a cancel listener
     * built with this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialog.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoClickListener(this))
                    .setOnCancelListener(new TrackInfoCancelListener(this))
                    .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTrackInfoTaskListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider is set up only when shareAvailable is true; otherwise the share item is
     * removed. The refresh item is kept only when refreshNeeded is set, and a progress request
     * held earlier is replayed once refreshMenuItem is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareAvailable) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.inflateCommonMenu(inflater, menu);

        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRequested) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track info task, drops the pending item and the service reference, and clears
     * the background view's drawables so the image is no longer referenced.
     */
    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * An index below 0 after adding the offset is ignored; any other row starts playing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Switch the selected track
        int trackIndex = position + positionOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
            AnalyticsHelper.sendEvent("Radio", "Play", "Radio41665");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle items leave handled false, so after switching mode they also reach ThemeHelper
     * and the superclass. The repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding so refreshList can restore it when
                // the new list arrives.
                savePlaybackPosition();
                expandPlaylist();
                AnalyticsHelper.sendEvent("Radio", "Refresh", "Radio41665");
                AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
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

        handled = handled || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        return handled;
    }

    /**
     * Saves the scroll position and player state each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        savePlaybackPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Fills the dialog from the trackInfo fields. The title falls back to
            // track_has_no_title, and each of the artist, album, year, shoutcast and description
            // groups (heading, line and text) is shown only when its value is non-empty.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so it runs after this method returns, once the description
                            // text is already set.
                            scrollView.post(new Radio41665ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Chooses a fetcher by item type: a live stream goes to RemoteTrackInfoTask with its
            // URI, an asset goes to ExtractMetadataTask with an opened asset descriptor, and any
            // other item goes to InfoLoadTask with its URI.
            AudioItem playlistItem = pendingTrackInfoItem;
            if (playlistItem != null) {
                if (playlistItem.getType().isLiveStream()) {
                    pendingTrackInfoItem = playlistItem;
                    Radio41665TrackInfoCallback callback = new Radio41665TrackInfoCallback(this, playlistItem);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(playlistItem.getUri());
                } else {
                    pendingTrackInfoItem = playlistItem;
                    TrackInfoMetadataCallback callback = new TrackInfoMetadataCallback(this, playlistItem);
                    if (playlistItem.isAsset()) {
                        try {
                            ExtractMetadataTask metadataTask = new ExtractMetadataTask(callback);
                            trackInfoTask = metadataTask;
                            String trackUrl = playlistItem.getUri();
                            String folderName = playlist != null ? playlist.getFolder() : null;
                            // Asset paths get the playlist folder as a prefix, so folder radio and
                            // URI a.mp3 open radio/a.mp3; a null or empty folder leaves the URI
                            // unchanged.
                            if (folderName != null && !"".equals(folderName)) {
                                trackUrl = folderName + "/" + trackUrl;
                            }
                            metadataTask.execute(getAssets().openFd(trackUrl));
                        } catch (IOException ex) {
                            // If the asset cannot be opened, the pending state is cleared and the
                            // error is reported from a posted runnable rather than inside
                            // onPrepareDialog.
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable(this, playlistItem));
                            }
                        }
                    } else {
                        InfoLoadTask trackInfoTask = new InfoLoadTask(callback);
                        this.trackInfoTask = trackInfoTask;
                        trackInfoTask.execute(playlistItem.getUri());
                    }
                }
            } else {
                // With no pending item, the failure is reported through a posted runnable and an
                // analytics event.
                if (handler != null) {
                    handler.post(new UnableToGetTrackInfoRunnable(this));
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
        // Applies only to an expandable playlist: a manager status of EXPANDED starts a new
        // expansion, SAVED reloads the file with a one-day max age, and any other status does
        // nothing.
        if (playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus status = Radio41665_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long millisecs = 24 * 60 * 60 * 1000;
                loadPlaylist(millisecs);
            }
        }
    }

    /**
     * The list state is only stored here; onResume, which runs afterwards, applies it once and
     * then clears it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore the saved list state
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        AdManager.onResume(this);
    }

    /**
     * Marks the instance as retained across a configuration change; onPause clears the mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate and onRestoreInstanceState read back, so adding a saved field
     * means changing both sides together.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the state of the list

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        // Save whether we're getting track info
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        // Save the state of the track info dialog
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while the dialog is showing and its view exists;
        // otherwise no offset is written and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", progressRequested);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless a bind is pending or already made, registers the three
     * receivers, and refreshes progress; onStop undoes each of these steps.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onStart(this);

        ThemeHelper.updateActionBar(getSupportActionBar(), themeId);

        playbackMode = PodcastPreferences.getPlaybackMode(this);

        // Bind to the service
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The START action carries PLAYER_TYPE 3, the same value the play button sends.
            Intent serviceIntent = new Intent("com.mivorio.dev315366.app300122.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Register for audio state change notifications
        if (audioServiceReceiver == null) {
            IntentFilter audioChangeFilter = new IntentFilter("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
            audioChangeFilter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioChangeFilter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
            audioChangeFilter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
            audioChangeFilter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
            audioChangeFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio41665$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioChangeFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneChangeFilter = new IntentFilter("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
            ringtoneChangeFilter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
            ringtoneChangeFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio41665$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneChangeFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev315366.app300122.Radio41665.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev315366.app300122.Radio41665.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev315366.app300122.Radio41665.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.mivorio.dev315366.app300122.Radio41665.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.mivorio.dev315366.app300122.Radio41665.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio41665$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        // Progress is refreshed here because the receivers were unregistered while the screen was
        // stopped and missed any broadcasts in that time.
        updateProgress();

        AnalyticsHelper.onActivityStart(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved only when it is expandable and the manager is not already saving
        // or expanding.
        if (playlistExpandable && !Radio41665_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Stop syncing the cache
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbind
        if (serviceBound || bindRequested) {
            // unbindService also runs when a bind was only requested, since bindService was called
            // in that case too.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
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

        if (currentTimeView != null) {
            // Stops the once-a-second progress updates.
            currentTimeView.removeCallbacks(progressUpdater);
        }

        // The cached views are dropped so they are looked up again after the next start; the audio
        // receiver finds seekBar again when a stop arrives.
        trackTitleView = null;
        seekBar = null;

        // This also clears any held progress request.
        hideProgressIndicator();

        AdManager.onStop(this);
        AnalyticsHelper.onActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Finds the time view on first use; without it the call does nothing.
     */
    void setCurrentTime(String formattedTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formattedTime);
        }
    }
}
