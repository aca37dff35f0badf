/*
 * Runs a radio station list screen. The playlist is built from resource arrays or loaded through
 * Radio41676_PlaylistManager, tracks play through a bound AudioService, and per-track context
 * actions cover ringtones, sharing, track info and AudioCacheService. Screen state lives in
 * package-visible fields that the broadcast receivers, the audio service connection and the posted
 * runnables read and write. onStart binds the service and registers the three receivers; onStop
 * saves an expandable playlist, unbinds, unregisters and drops cached view references, which are
 * then looked up again lazily. Shuffle and repeat settings go to shared preferences, and the list
 * scroll position to the activity's own preferences.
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

public class Radio41676 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int SHOW_TRACK_INFO_DIALOG = 2;
    private static final int SHOW_TRACK_INFO_PROGRESS_DIALOG = 3;

    // Context menu group ids
    private static final int REQUEST_SET_AS_RINGTONE = 1;
    private static final int REQUEST_SET_AS_NOTIFICATION = 2;
    private static final int REQUEST_SET_AS_ALARM = 3;
    private static final int REQUEST_SHARE = 4;
    private static final int REQUEST_TRACK_INFO = 6;
    private static final int REQUEST_CACHE_AND_PLAY = 11;
    private static final int REQUEST_CACHE = 12;
    private static final int REQUEST_CANCEL_CACHE = 13;
    private static final int REQUEST_AUDIO_CACHE_PLAY = 14;
    private static final int REQUEST_FULL_DOWNLOAD_PLAY = 15;
    private static final int REQUEST_SEEK_PLAY = 16;
    private static final int REQUEST_SEEK_STOP = 17;
    private static final int REQUEST_TOGGLE_MARK = 18;
    private static final int REQUEST_DELETE = 19;

    /**
     * -1 means no theme has been chosen yet. onCreate replaces it with
     * ThemeHelper.getDefaultTheme, and the value is then passed to the theme and title helpers.
     */
    int themeColor = -1;
    /**
     * One Toast reused by showToast, so each new message updates the same toast.
     */
    private Toast toast = null;
    TrackInfoTask trackInfoTask;

    /**
     * True when the track arrays describe expandable storage. Decides whether the playlist goes
     * through the manager and whether onStop and onRestart save or reload it. It is saved across
     * recreation.
     */
    private boolean playlistExpandable;

    Playlist playlist;
    private boolean retainingConfig;

    /**
     * List scroll state from the saved bundle. It is set in onRestoreInstanceState, applied once
     * in onResume and then cleared.
     */
    private Parcelable listState;

    /**
     * Set when showProgress runs before the refresh menu item exists, so onCreateOptionsMenu can
     * show the spinner once the item is found. Saved across recreation.
     */
    private boolean progressActive;
    /**
     * Whether the options menu keeps the refresh item. It is true only for an expandable playlist
     * and is saved across recreation.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;

    private static boolean firstLaunch = true;

    /**
     * Track info dialog state. The flag and the text fields below survive recreation through the
     * saved bundle and fill the dialog in onPrepareDialog.
     */
    boolean showingTrackInfo;
    View trackInfoView;
    /**
     * The item whose info is being fetched. A non-null value after recreation makes onCreate treat
     * a dialog as open.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Added to each list position to form a playlist index, in both the click and context-menu
     * handlers.
     */
    private int listOffset;

    private static HomeUpChecker themeHelper = new HomeUpChecker();
    private ImageView backgroundImage;

    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Bound in onStart and playTrack and unbound in onStop.
     */
    private ServiceConnection audioServiceConnection = new Radio41676AudioServiceConnection(this);
    private Radio41676$AudioServiceReceiver audioServiceReceiver;
    private ServiceConnection radioServiceConnection = new Radio41676CacheServiceConnection(this);

    /**
     * Together with serviceStarting, this prevents a second bind. onStart binds only when both are
     * false, and onStop unbinds when either is true.
     */
    boolean serviceConnected = false;
    private boolean serviceStarting = false;
    boolean serviceBound;
    /**
     * Last text passed to setTrackTitle. A stop clears the title only when this differs from
     * no_track, and the value is saved and restored across recreation.
     */
    String statusText;
    AudioCache bitmapTask;
    /**
     * Cleared in onStop and looked up again by updateNowPlaying or by the Stopped broadcast.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * Null means the title has not been taken from the service yet. playTrack and onStop clear it
     * so the next updateNowPlaying pulls the service's now-playing text.
     */
    private TextView trackTitleView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * The ticker the receivers start on pause and stop on every other state.
     */
    ProgressTicker progressTicker = new ProgressTicker(new Radio41676BlinkRunnable(this));
    /**
     * Posted on the time view 1000 ms after each updateNowPlaying call while playing, and removed
     * in onStop.
     */
    Runnable progressRunnable = new Radio41676ProgressUpdateRunnable(this);

    /**
     * These flags gate both the context menu entries and their handlers, so a disabled action can
     * neither be shown nor run.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item. The share choice can still be
     * reached through the context menu while shareEnabled is true.
     */
    private boolean shareProviderEnabled = false;
    private Radio41676$SetRingtoneReceiver setRingtoneReceiver;
    private Radio41676$PlaylistManagerReceiver playlistManagerReceiver;

    boolean resumeOnStart = false;

    /**
     * Posts track-info error feedback from onPrepareDialog so it runs after the dialog callback
     * returns.
     */
    private final Handler handler = new Handler();

    private PlaybackMode playerMode = PlaybackMode.STREAM;

    private int displayRotation = -1;

    /**
     * Refresh task from startCacheSyncTask. It is cancelled by cancelCacheSyncTask and cancelled
     * and cleared in onStop.
     */
    private StationCacheStateRefreshTask loadTask;

    /**
     * Builds the share text for one item, wrapped in R.string.listening_to when not empty. With title
     * "Song", album "A", no album artist and track artist "C", the inner text is "Song (A, C)". With no title,
     * the URI is used on its own. A null item, or one where both are empty, gives an empty
     * text.
     */
    private String getNowPlayingText(AudioItem selectedItem) {
        String text;
        if (selectedItem != null) {
            text = selectedItem.getTitle();
            if (text != null && text.length() > 0) {
                String firstDetail = selectedItem.getAlbum();
                String secondDetail = selectedItem.getAlbumArtist();
                String thirdDetail = selectedItem.getTrackArtist();
                boolean hasFirst = firstDetail != null && firstDetail.length() > 0;
                boolean hasSecond = secondDetail != null && secondDetail.length() > 0;
                boolean hasThird = thirdDetail != null && thirdDetail.length() > 0;
                // Parentheses appear only when at least one detail is non-empty. Details are
                // joined by ", " in the fixed order album, album artist, track artist, and empty ones are skipped.
                if (hasFirst || hasSecond || hasThird) {
                    String details = text + " (";
                    if (hasFirst) {
                        details = details + firstDetail;
                        if (hasSecond) {
                            details = details + ", " + secondDetail;
                        }
                        if (hasThird) {
                            details = details + ", " + thirdDetail;
                        }
                    } else if (hasSecond) {
                        details = details + secondDetail;
                        if (hasThird) {
                            details = details + ", " + thirdDetail;
                        }
                    } else if (hasThird) {
                        details = details + thirdDetail;
                    }
                    // Example: title "Song", no album, album artist "B" and track artist "C" give
                    // "Song (B, C)". With only the track artist, it is "Song (C)".
                    text = details + ")";
                }
                // A shareable URI is appended after a single space.
                if (selectedItem.hasShareableUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + selectedItem.getUri();
                }
            } else {
                // Without a title, no details are added and a shareable-URI check is not made; the
                // URI alone becomes the text.
                String path = selectedItem.getUri();
                if (path != null && path.length() > 0) {
                    text = selectedItem.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        // An empty result stays empty rather than wrapped, so callers such as the share handler
        // can tell and fall back to the themed title.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Hands the item to SetRingtoneService only when external storage is mounted, a playlist
     * exists, the index is valid, the item is not a stream, and a ringtone request runs on a
     * phone-capable device. Every refusal shows a long toast. The outcome comes back through the
     * RINGTONE_SET and ERROR broadcasts.
     */
    private void setAsRingtone(int trackIndex, int type) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem selectedItem = null;
            if (playlist != null) {
                // isValidIndex guards the lookup. An index it rejects leaves selectedItem null and ends
                // in the could-not-get-item toast.
                if (playlist.isValidIndex(trackIndex)) {
                    selectedItem = playlist.getItem(trackIndex);
                }
                if (selectedItem != null) {
                    // Live streams are refused before the telephony check, so a stream on a device
                    // without telephony still gets the live-stream message.
                    if (selectedItem.getType().isLiveStream()) {
                        String typeText = getTypeLabel(type);
                        String message = getString(R.string.unable_to_set_live_stream, typeText);

                        Toast toast = Toast.makeText(Radio41676.this, message, Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE) {
                        String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast toast = Toast.makeText(Radio41676.this, message, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        // The service gets the item, the playlist folder and the RingtoneManager
                        // type in extras, and works out of this activity.
                        Intent intent = new Intent(Radio41676.this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE", type);
                        Radio41676.this.startService(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            // getTypeLabel throws IllegalArgumentException for any type other than ringtone,
            // notification or alarm, so this message also needs a valid type.
            String typeText = getTypeLabel(type);
            String message = getString(R.string.unable_to_set_no_external_storage, typeText);
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Creates the PlaylistAdapter on first use or swaps its playlist, then restores the saved
     * scroll position. If a list refresh is pending and the service is bound, it may also start
     * track 0. A null listView skips all of this.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio41676));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The activity's own preference file, which saveListPosition writes. The defaults of 0
            // and 0 put the list at the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            int savedIndex;
            int savedOffset;
            if (prefs != null) {
                savedIndex = prefs.getInt("listIndex", 0);
                savedOffset = prefs.getInt("listTop", 0);
                // Fetched again, so the saved position is applied to the activity's ListView
                // whatever view was passed in.
                listView = getListView();
                listView.setSelectionFromTop(savedIndex, savedOffset);
            }
            // The flag is cleared only once a playlist and a service both exist, so a refresh
            // requested before the service connects is retried on a later call.
            if (pendingListRefresh) {
                if (playlist != null && audioService != null) {
                    boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service is idle, playback restarts at track 0 unconditionally. When isStopped() is
                    // true, it restarts only if the service holds a different playlist.
                    if (audioService.isIdle()) {
                        playTrack(0);
                    } else if (audioService.isStopped()) {
                        if (!isSamePlaylist) {
                            playTrack(0);
                        }
                    }

                    pendingListRefresh = false;
                }
            }
        }
    }

    /**
     * Asks the manager to LOAD Radio41676_playlist.json, with maxAge in milliseconds as the extra
     * name states. The receiver handles the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast that
     * follows.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.action.LOAD", null,
                Radio41676.this, Radio41676_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41676_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

    /**
     * Applies the order to the screen's playlist and to the service's playlist, which can be
     * separate objects. It then stores the name as PLAYLIST_MODE, where getPlaylistOrder finds it
     * first. A null or empty message shows no toast.
     */
    private void setPlaylistOrder(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist localPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (localPlaylist != null) {
            localPlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes the preference before returning, so a getPlaylistOrder call right
                // after sees the new mode.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Resolves the order from the saved PLAYLIST_MODE name first, then the screen's playlist, then
     * the service, and finally SEQUENTIAL.
     */
    PlaylistMode getPlaylistOrder() {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // valueOf throws IllegalArgumentException if the stored name is not a PlaylistMode
        // constant.
        PlaylistMode order = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlaylistMode();
            } else if (audioService != null) {
                order = audioService.getPlaylistMode();
            } else {
                order = PlaylistMode.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * The service's mode is set through AudioService.setRepeatMode, not through its playlist as
     * setPlaylistOrder does. The screen's playlist is updated too, and the choice is stored as
     * REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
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
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The first call creates the toast with empty text. Every later call only replaces the text
     * and shows it again, so one toast is ever in use.
     */
    private void showToast(String message) {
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
     * Stores the first visible row and its pixel offset for refreshList, plus the playlist's
     * player state and current index.
     */
    private void saveListPosition() {
        SharedPreferences prefs;
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        // An empty list has no child, so the offset defaults to 0. Example: row 7 first, with its
        // top 12 px above the list edge, saves listIndex 7 and listTop -12.
        int topOffset = topView == null ? 0 : topView.getTop();
        prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", topOffset);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * When true, the next refreshList that finds a playlist and a bound service may start track 0
     * and then clears it. onCreate resets it to false.
     */
    boolean pendingListRefresh;

    /**
     * True only when the service is bound, a playlist exists, and the playlist is the same as the
     * service's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Shows pause and hides play only when isShown is true and this playlist is the service's; in
     * every other case play shows. Buttons are looked up lazily and skipped if the layout lacks
     * them.
     */
    void updatePlayPauseButtons(boolean isShown) {
        boolean playingThis = isShown && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThis) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThis) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the playlist's current index, hands the playlist to the service and starts its play
     * action with TRACK_INDEX. If the service is not connected yet it is also bound; otherwise the
     * controls are refreshed at once.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item comes from the adapter, so the index must be a valid adapter position. With no
        // service or a null item nothing is sent, although the playlist index has already changed.
        AudioItem requestedItem = (AudioItem) getListAdapter().getItem(index);
        if (requestedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.absolveUserInteraction();
            // Unlike the play button, a direct track choice also calls doubtUserInteraction(false)
            // before the play request.
            audioService.doubtUserInteraction(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", index);
            startService(intent);

            // Makes the next updateNowPlaying take the title from the service instead of keeping
            // the old one.
            trackTitleView = null;

            if (!serviceConnected) {
                serviceStarting = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Does nothing unless the service is playing this playlist. A position of -1 is shown as 0:00.
     * While playing, each call posts progressRunnable once, 1000 ms later, on the time view.
     */
    final void updateNowPlaying() {
        AudioService localService = audioService;
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                // The title is pulled from the service only when the view reference is null. Later
                // ticks keep whatever a broadcast last set.
                if (trackTitleView == null) {
                    String trackTitle;
                    trackTitle = audioService.getNowPlayingText();
                    setTrackTitle(trackTitle);
                }
                if (seekBar == null) {
                    seekBar = (SeekBar) findViewById(R.id.seekbar);
                }
                if (seekBar != null) {
                    // The service's duration becomes the seek bar maximum, and positions from
                    // POSITION_CHANGED are set against it.
                    seekBar.setMax(audioService.getDuration());
                }
                String timeText;
                int seconds = localService.getPosition();
                if (seconds != -1) {
                    timeText = TimeFormatter.format(seconds);
                } else {
                    timeText = "0:00";
                }
                setTimeText(timeText);

                boolean playing = localService.isPlaying();
                if (playing && timeCurrentView != null) {
                    // Removing first keeps at most one pending tick, however often this method is
                    // called.
                    timeCurrentView.removeCallbacks(progressRunnable);
                    timeCurrentView.postDelayed(progressRunnable, 1000);
                }

            } else {
                String timeText = "0:00";
                setTimeText(timeText);
            }
            // Runs for active and inactive services alike. An inactive one shows 0:00, and the
            // buttons follow isPlaying.
            boolean playing = localService.isPlaying();
            updatePlayPauseButtons(playing);
        }
    }

    /**
     * Looked up lazily. A layout without time_current leaves the text unset and raises no error.
     */
    void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Maps a RingtoneManager type to its label for toast messages.
     */
    private String getTypeLabel(int type) {
        String typeText;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeText = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeText = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeText = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeText;
    }

    /**
     * statusText is updated even when the view is missing, so the saved title and the no_track
     * comparisons still see the latest text.
     */
    void setTrackTitle(String titleText) {
        statusText = titleText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }

    /**
     * Builds a playlist shell, puts it in the manager's slot and sends EXPAND with the track array
     * ids and SAVE_AFTER_EXPANDING true, then shows the spinner. If the builder returns null, a
     * toast is shown and the list is refreshed with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio41676_PlaylistManager.class);
        PlaylistMode order = getPlaylistOrder();

        // No track resources are set on the builder here, unlike in onCreate; the arrays travel in
        // the intent instead. Repeat is OFF and the order is the saved one.
        Playlist expandedPlaylist = (new PlaylistBuilder(this))
                .setBaseFolder("Radio41676/radio_playlist_300122_315366_41676").setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(order).setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName()).build();

        if (expandedPlaylist != null) {
            Radio41676_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio41676_track_files);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio41676_track_titles);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio41676_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio41676_track_types);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME",
                    "Radio41676_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            showProgress();
        } else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            refreshList(getListView());
        }
    }

    /**
     * The playlist reaches the manager through its static slot, not the intent, so it is stored
     * before the SAVE request starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.action.SAVE", null, this,
                Radio41676_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41676_playlist.json");

        Radio41676_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    // True when the cache service holds a local file for the given URI.
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    void cancelCacheSyncTask() {
        // cancel(true) may interrupt the task's thread. The reference is kept here, while onStop
        // both cancels and clears it.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Each call creates a new task and overwrites the reference, so only the latest one can be
     * cancelled later.
     */
    void startCacheSyncTask() {
        loadTask = new StationCacheStateRefreshTask();
        loadTask.radio = this;
        loadTask.execute();
    }

    /**
     * If the refresh item exists the spinner goes on it now. Otherwise progressActive records the
     * request for onCreateOptionsMenu.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    /**
     * Removes the spinner and any request still pending in progressActive.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressActive = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // AdManager is told before the default back handling finishes the activity.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play resends the playlist and starts the service at the playlist's current
                // index, or at 0 without a playlist. Without a bound service the tap does nothing.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.absolveUserInteraction();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    AnalyticsHelper.sendEvent("Radio", "Play",
                            "Radio41676");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Prev and next go to the service only when it is playing this playlist. Otherwise
                // the local playlist moves its own index and the list is redrawn, with no
                // playback.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The toggle reads the saved order, not the playlist's, and flips between
                // SEQUENTIAL and SHUFFLE.
                if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistOrder(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistOrder(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist the mode
                // counts as OFF, so the first tap chooses ONE_TRACK.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The menu item's id holds the list position set in onCreateContextMenu, and its group picks
     * the action. listOffset turns the position into a playlist index.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean onContextItemSelected = true;
        int selectedIndex = item.getItemId();
        // An id of -1 carries no position, and the item goes to the superclass.
        if (selectedIndex != -1) {
            selectedIndex += listOffset;
            switch (item.getGroupId()) {
                case REQUEST_SET_AS_RINGTONE:
                    // Each group re-checks its enabled flag, so an action is ignored even if its
                    // item reaches here while disabled.
                    if (ringtoneEnabled) {
                        setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case REQUEST_SET_AS_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case REQUEST_SET_AS_ALARM:
                    if (alarmEnabled) {
                        setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case REQUEST_SHARE:
                    if (shareEnabled) {
                        Intent share = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(selectedIndex);
                            if (selectedItem != null) {
                                String text = getNowPlayingText(selectedItem);
                                // If the built text is empty, it falls back to the title returned
                                // by ThemeHelper.getTitle.
                                if (text.length() == 0) {
                                    String title = ThemeHelper.getTitle(this, themeColor);
                                    text = getString(R.string.listening_to, title);
                                }
                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast toast = Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast
                                    .makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            toast.show();
                        }

                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                case REQUEST_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedIndex);
                        if (selectedItem != null) {
                            selectedItem.getType().isLiveStream();
                            trackInfoItem = selectedItem;
                            // The progress dialog's onPrepareDialog starts the info task for
                            // trackInfoItem.
                            showDialog(SHOW_TRACK_INFO_PROGRESS_DIALOG);
                        }
                    }
                    break;
                case REQUEST_CACHE_AND_PLAY:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedIndex);
                        // Caching applies only to downloadable items that are not
                        // streams. A bound cache service is called directly; otherwise a DOWNLOAD
                        // intent starts it, and AUTOPLAY carries the play-after-download choice.
                        if (selectedItem != null && selectedItem.isDownloadable()) {
                            boolean isStream = selectedItem.getType().isLiveStream();
                            if (!isStream) {
                                Intent intent = null;
                                // A bound cache service is called directly. The third download
                                // argument differs between cache-and-play and cache-only in the
                                // same way the AUTOPLAY extra does.
                                if (audioCacheService != null) {
                                    audioCacheService.download(selectedItem.getUri(), false, true);
                                } else {
                                    intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI",
                                            selectedItem.getUri());
                                    intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                                AnalyticsHelper.sendEvent("Radio", "Play",
                                        "Radio41676");
                            }
                        }
                    }
                    break;
                case REQUEST_CACHE:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedIndex);
                        if (selectedItem != null && selectedItem.isDownloadable()) {
                            boolean isStream = selectedItem.getType().isLiveStream();
                            if (!isStream) {
                                Intent intent = null;
                                if (audioCacheService != null) {
                                    audioCacheService.download(selectedItem.getUri(), false, false);
                                } else {
                                    intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI",
                                            selectedItem.getUri());
                                    intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case REQUEST_CANCEL_CACHE:
                    // Cancelling needs a bound cache service; unlike download and delete, it has
                    // no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(selectedIndex);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case REQUEST_DELETE:
                    if (playlist != null) {
                        AudioItem selectedItem = null;
                        selectedItem = playlist.getItem(selectedIndex);
                        if (selectedItem != null) {
                            Intent intent = null;
                            // Deletion falls back to a DELETE intent for AudioCacheService when it
                            // is not bound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(selectedItem.getUri());
                            } else {
                                intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI",
                                        selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case REQUEST_AUDIO_CACHE_PLAY:
                    // Both play groups start playback the same way, through playTrack.
                    playTrack(selectedIndex);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41676");
                    break;
                case REQUEST_FULL_DOWNLOAD_PLAY:
                    playTrack(selectedIndex);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41676");
                    break;
                case REQUEST_SEEK_PLAY:
                    // Acts only when the service is playing this playlist and the current index is the
                    // chosen index.
                    if (audioService != null && playlist != null) {
                        boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isPlayingThis && playlist.isCurrentIndex(selectedIndex)) {
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
                            startService(new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case REQUEST_SEEK_STOP:
                    if (audioService != null && playlist != null) {
                        boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isPlayingThis && playlist.isCurrentIndex(selectedIndex)) {
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
                            // Stop uses the same guard as seek-play but sends the service's stop
                            // action.
                            startService(new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case REQUEST_TOGGLE_MARK:
                    if (audioService != null && playlist != null) {
                        boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean stateChanged = false;
                        // When the chosen track is the one playing, the player is released before
                        // its entry is queued with 0 and CacheState.QUEUED. Otherwise it is queued
                        // only when the cache service is bound, and the list is redrawn only if
                        // something was queued or released.
                        if (isPlayingThis && playlist.isCurrentIndex(selectedIndex)) {
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.putItem(playlist.getEntry(selectedIndex), 0, CacheState.QUEUED);
                            }
                            stateChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.putItem(playlist.getEntry(selectedIndex), 0, CacheState.QUEUED);
                            stateChanged = true;
                        }
                        if (stateChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups go to the superclass, and its result is returned.
                    onContextItemSelected = super.onContextItemSelected(item);
                    break;
            }
        } else {
            onContextItemSelected = super.onContextItemSelected(item);
        }

        return onContextItemSelected;
    }

    /**
     * Inflates the control bar, wires the buttons, applies the theme, and restores the dialog and
     * title state. It then builds the playlist from resources or asks the manager to load the
     * stored one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated root keep the id set in its own layout.
            stub.setInflatedId(View.NO_ID);
            View root = stub.inflate();
            if (root == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleText = (TextView) root.findViewById(R.id.track_title);
                if (titleText != null) {
                    // If Color.parseColor rejects the value, the title keeps its default color.
                    try {
                        titleText.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            // Play, pause and stop taps reach onClick through these listeners.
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

        // A new instance still holds -1 here, so the default theme is taken on each creation.
        if (themeColor == -1) {
            themeColor = ThemeHelper.getDefaultTheme((Context) this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ThemeHelper.setupHomeButton(bar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, bar, themeColor);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.radio41676_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean wasShowingDialog = false;
        if (savedInstanceState != null) {
            // A saved ShowingTrackInfo flag and a pending trackInfoItem both count as an open
            // dialog. Either one makes the playlist load below use a max age of 0.
            wasShowingDialog = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                wasShowingDialog = true;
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
                // Puts the saved title back right away and caches the title view as a side effect.
                setTrackTitle(statusText);
            }
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingListRefresh = false;
        // If the manager is still loading for an earlier instance, no new load starts. Only the
        // expandable flag and the spinner are restored.
        boolean isPlaylistLoading = Radio41676_PlaylistManager.isLoading(this);
        if (!isPlaylistLoading) {
            // When Playlist.hasExpandableStorage over the types and files arrays returns true, the list comes from
            // the saved file through the manager. Otherwise it is built straight from the arrays.
            playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41676_track_types,
                    R.array.Radio41676_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The max age is 86400000 ms, which is 24 hours, on a normal start, and 0 when the
                // screen is recreated with a track info dialog.
                loadPlaylist(!showingTrackInfo && !wasShowingDialog ? 86400000L : 0L);
            } else {
                playlist = new PlaylistBuilder(this).setBaseFolder("Radio41676/radio_playlist_300122_315366_41676")
                        .setTrackResources(this, R.array.Radio41676_track_files,
                                R.array.Radio41676_track_titles,
                                R.array.Radio41676_track_descriptions,
                                R.array.Radio41676_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // After recreation the flags restored from the bundle are kept. A fresh start works
            // them out again from the arrays.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41676_track_types,
                        R.array.Radio41676_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio41676_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.onCreate(this);
        AppStarter.start(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // The display rotation is recorded once, at creation.
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds a menu only for a position that maps to a valid playlist index. Every item uses its
     * action as the group and the raw list position as its id, and onContextItemSelected adds
     * listOffset again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position + listOffset;
        boolean available = playlist != null && playlist.isValidIndex(position);
        if (available) {
            AudioItem trackItem = playlist.getItem(position);
            if (trackItem != null) {
                menu.setHeaderTitle(trackItem.getTitle());
                menu.add(REQUEST_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, the same test setAsRingtone applies before
            // starting the service.
            if (ringtoneEnabled && hasPhoneRadio()) {
                menu.add(REQUEST_SET_AS_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(REQUEST_SET_AS_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(REQUEST_SET_AS_ALARM, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(REQUEST_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs are created once per id, and content that changes per showing is filled in
     * onPrepareDialog.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case SHOW_TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                int layoutId = R.layout.audio_track_info;
                String title = getString(R.string.track_info_dialog_title);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's views.
                trackInfoView = inflater.inflate(layoutId, null);
                int okButtonId = android.R.string.ok;
                dialog = new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setView(trackInfoView)
                        .setPositiveButton(okButtonId, new StationDialogButtonListener(this))
                        .setOnCancelListener(new StationDialogDismissListener(this))
                        .create();
                break;
            case SHOW_TRACK_INFO_PROGRESS_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new StationMetadataCancelListener(this));
                dialog = progressDialog;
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

    /**
     * A null TelephonyManager counts as having a phone radio; only PHONE_TYPE_NONE returns false.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager manager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        boolean hasPhoneRadio = manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasPhoneRadio;
    }

    /**
     * Prefers the service's title, unless it equals the no_track text, and appends the URI when it is shareable,
     * true. Without an active service it uses the playlist's current item, provided its index is
     * not -1. The final fallback is the themed title. Always returns a text/plain ACTION_SEND
     * intent.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";

        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                boolean showNowPlaying = item.hasShareableUri();
                if (showNowPlaying) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            String text = getNowPlayingText(playlist.getCurrentItem());
            nowPlaying = text;
        }
        String text = "";
        if (nowPlaying.length() == 0) {
            String title = ThemeHelper.getTitle(this, themeColor);
            text = getString(R.string.listening_to, title);
        } else {
            text = nowPlaying;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider gets an intent built now, so its text reflects the track at the
        // moment the menu is created.
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareProvider.setShareIntent(shareIntent);
            }

        } else {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.inflateCommonMenu(inflater, menu);

        // The refresh item is kept only for expandable playlists. A spinner requested earlier
        // through progressActive appears now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Repeat choices count as handled only when a playlist exists. Unhandled items fall through to
     * ThemeHelper.handleMenuItem and then to super.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The shuffle items apply the order but leave handled false, so
            // ThemeHelper.handleMenuItem and super still receive them.
            case R.id.shuffle_mode_on:
                setPlaylistOrder(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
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
            case R.id.stop:
                Intent intent;
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // The toast is shown whether or not a playlist exists.
                Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                toast.show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so refreshList can restore it when the
                // expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                AnalyticsHelper.sendEvent("Radio", "Refresh",
                        "Radio41676");
                AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;
        }
        return handled || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending track info task and drops the references to the service, the info
        // item and the background drawables.
        AdManager.onDestroy(this);
        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            // Both the image and the background are cleared so the view no longer references the
            // loaded background drawable.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View view, int position, long id) {
        // Example: with listOffset 0, tapping row 4 plays playlist index 4; a negative index is
        // ignored.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
            AnalyticsHelper.sendEvent("Radio", "Play", "Radio41676");
        }
        super.onListItemClick(l, view, position, id);
    }

    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        // The scroll position and current track are saved each time the screen leaves the
        // foreground, for refreshList to restore.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For the info dialog, fills each field and hides its heading, line and text when the value is
     * empty; the title falls back to track_has_no_title. For the progress dialog, starts the task
     * that fetches info for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == SHOW_TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    String title;
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title = trackInfoTitle;
                    } else {
                        title = getString(R.string.track_has_no_title);
                    }
                    titleTextView.setText(title);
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

                        // Posted rather than run now, so the scroll happens after the view has
                        // been laid out.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToLastPositionRunnable(this, scrollView));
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
        } else if (id == SHOW_TRACK_INFO_PROGRESS_DIALOG) {
            if (trackInfoItem != null) {
                boolean isStream = trackInfoItem.getType().isLiveStream();
                String filename = trackInfoItem.getUri();
                AudioItem streamItem = trackInfoItem;
                // Streams go to RemoteTrackInfoTask. Local items read asset metadata when they are assets,
                // true, and otherwise use InfoLoadTask.
                if (isStream) {
                    ShoutcastInfoCallback callback = new ShoutcastInfoCallback(this, streamItem);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(filename);
                } else {
                    TrackMetadataCallback metadataCallback = new TrackMetadataCallback(this,
                            streamItem);
                    boolean getMetadata = streamItem.isAsset();
                    if (getMetadata) {
                        ExtractMetadataTask metadataTask = new ExtractMetadataTask(metadataCallback);
                        trackInfoTask = metadataTask;
                        try {
                            String pathName = streamItem.getUri();
                            // Assets are opened by a path from the asset root. A non-empty
                            // playlist folder is put in front, so folder "a/b" and URI "x.mp3"
                            // give "a/b/x.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                pathName = folder + "/" + pathName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(pathName);
                            metadataTask.execute(afd);
                        } catch (IOException e) {
                            // If openFd fails, the task and the pending item are cleared, and an
                            // error fallback is posted to run after this callback.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(
                                        new ShowTrackInfoErrorFallbackRunnable(this, streamItem));
                            }
                        }
                    } else {
                        InfoLoadTask playlistTask = new InfoLoadTask(metadataCallback);
                        trackInfoTask = playlistTask;
                        playlistTask.execute(filename);
                    }
                }
            } else {
                // With no item to look up, a toast is posted and an analytics error event is sent.
                if (handler != null) {
                    handler.post(new UnableToGetTrackInfoToastRunnable(this));
                }
                AnalyticsHelper.sendTrackerEvent("Radio",
                        "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == ABOUT_DIALOG) {
            AboutDialog.updateAnalyticsNotice(dialog);
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists, acts on the status the manager reports: EXPANDED starts a new
        // expansion, and SAVED starts a load with a 24-hour max age. Any other status does
        // nothing.
        if (playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus status = Radio41676_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved list state waits in the field until onResume applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes keep the user's current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {

        // Marks that a configuration-change recreation is under way; onPause sets the flag back to
        // false.
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll offset is saved only while the info dialog is showing. Otherwise the
                // key is left out and onCreate reads 0.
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

        // A spinner still pending in progressActive is carried over so the next menu shows it.
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service, registers the three receivers and refreshes the now-playing
     * controls; onStop undoes each of these steps.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);

        ActionBar bar = getSupportActionBar();
        ThemeHelper.updateActionBar(bar, themeColor);

        playerMode = PodcastPreferences.getPlaybackMode(this);

        // The two flags prevent a second bind while one is already pending or connected.
        if (!serviceConnected && !serviceStarting) {
            serviceStarting = true;
            Intent intent = new Intent("com.mivorio.dev315366.app300122.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only while its field is null. onStop unregisters and clears
        // them, so each start/stop pair registers each receiver once.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio41676$AudioServiceReceiver(Radio41676.this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter(
                    "com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio41676$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistLoadedFilter = new IntentFilter(
                    "com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistLoadedFilter.addAction(
                    "com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistLoadedFilter.addAction(
                    "com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistLoadedFilter.addAction(
                    "com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistLoadedFilter.addAction(
                    "com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.ERROR");
            playlistLoadedFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio41676$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistLoadedFilter);
            }
        }

        // If audioService is still null, as before a first connection, this does nothing.
        updateNowPlaying();
        AnalyticsHelper.onActivityStart(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // Skipped while the manager is already saving, so a second save request is not
            // started.
            if (!Radio41676_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressRunnable);
        }
        // Unbinds only when a bind was made, because unbinding a connection that is not bound
        // throws IllegalArgumentException.
        if (serviceConnected || serviceStarting) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            serviceStarting = false;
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
        // Cached views are dropped, so the next updateNowPlaying or broadcast looks them up again.
        trackTitleView = null;
        seekBar = null;
        // Removes any spinner and clears a pending spinner request.
        hideProgress();
        AdManager.onStop(this);
        AnalyticsHelper.onActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
