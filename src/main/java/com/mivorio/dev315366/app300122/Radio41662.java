/*
 * Drives a radio station list screen: it builds or loads the station playlist, shows it in a list,
 * and controls an AudioService through start intents and a bound connection, with an
 * AudioCacheService handling downloads. onCreate either builds the playlist from resource arrays
 * or asks Radio41662_PlaylistManager to load or expand it. The receivers registered in onStart
 * then install that result and copy service state into the title, seek bar, time text and buttons.
 * onStop undoes the binding and registrations made in onStart, so UI updates flow only between
 * those two calls. Playlist and repeat modes are shared by this screen's playlist, the service's
 * playlist and named preferences.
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

public class Radio41662 extends SherlockListActivity
        implements View.OnClickListener {
    private static boolean debugFlagUnused = true;
    /**
     * -1 means that no theme has been chosen yet; onCreate replaces it with ThemeHelper's default.
     */
    int themeId = -1;
    private static HomeUpChecker homeUpChecker = new HomeUpChecker();
    /**
     * Cleared in onDestroy. Most uses check it for null first, and the rest are reached only after
     * isPlayingThisPlaylist or a flag computed from it has confirmed it is set.
     */
    AudioService audioService;
    boolean cacheFlagUnused;
    AudioCacheService audioCacheService;
    /**
     * The list this screen shows. The service may hold its own Playlist object, and isSamePlaylist
     * decides whether the two stand for the same list.
     */
    Playlist playlist;
    AudioCache playlistLoader;
    private PlaybackMode playbackSourceType = PlaybackMode.STREAM;
    /**
     * Added to list row positions to turn them into playlist indexes in click and context menu
     * handling.
     */
    private int listOffset;
    /**
     * List scroll state carried from onSaveInstanceState through onRestoreInstanceState to
     * onResume, where it is applied once and cleared.
     */
    private Parcelable listState;
    private Toast toast = null;
    private View trackInfoView;
    /**
     * The item whose details are being fetched. It is saved across recreation under
     * GettingTrackInfo, so onCreate can tell that a fetch was under way.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    boolean showingTrackInfo;
    boolean serviceBound = false;
    /**
     * Marks a bind that has been requested but not yet confirmed. onStart uses it to avoid binding
     * twice, and onStop uses it to unbind a pending bind as well.
     */
    private boolean serviceBinding = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean dirtyFlagUnused = false;
    private ImageView backgroundImage;
    private MenuItem refreshMenuItem;
    /**
     * Set when the spinner was requested before the refresh menu item existed; onCreateOptionsMenu
     * applies it once the item is created.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether the options menu keeps the refresh item; onCreate sets it when the playlist
     * comes from the manager.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * The cached views here are looked up lazily and set back to null in onStop, and the title
     * view also after playTrack, so the next use finds them again.
     */
    private TextView trackTitleView;
    TextView timeCurrentView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private CacheRefreshTask playlistLoadTask;
    /**
     * Last text put into the track title. The receiver compares it with the no-track string, and
     * it is saved across recreation under StatusText.
     */
    String statusText;
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * When true, the next refreshList with a bound service may start track 0; onCreate resets it
     * to false.
     */
    boolean needsPlaylistSync;
    private boolean retainingConfiguration;
    private Radio41662$AudioServiceReceiver audioServiceReceiver;
    private Radio41662$SetRingtoneReceiver setRingtoneReceiver;
    private Radio41662$PlaylistManagerReceiver playlistManagerReceiver;
    private ServiceConnection audioServiceConnection = new Radio41662PlaybackConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio41662CacheConnection(this);
    /**
     * Drives the blinking of the time text while paused; startPositionTicker starts it and
     * stopPositionTicker stops it.
     */
    ProgressTicker positionTimer = new ProgressTicker(new Radio41662ToggleVisibility(this));
    /**
     * Reposted on the time text view one second after each updatePlaybackUi call made while the
     * service is playing.
     */
    Runnable positionUpdater = new Radio41662ProgressUpdate(this);

    /**
     * Builds share text from an item's tags. Example: title Song, artist A, no album and year 1999
     * give "Song (A, 1999)", followed by a space and the item's URI when hasShareableUri holds. An
     * item without a title uses its URI alone, and a null item yields "".
     */
    private String formatNowPlaying(AudioItem audioItem) {
        String nowPlayingText = "";
        if (audioItem != null) {
            nowPlayingText = audioItem.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                String artist = audioItem.getTrackArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // The parentheses appear only when at least one of artist, album and year is
                // present, and the parts are joined with commas in that order.
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlayingText += " (";
                    if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasAlbum) {
                            nowPlayingText += ", " + album;
                        }
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }
                if (audioItem.hasShareableUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += audioItem.getUri();
                }
            } else {
                String location = audioItem.getUri();
                if (location != null && location.length() > 0) {
                    nowPlayingText = audioItem.getUri();
                } else {
                    nowPlayingText = "";
                }
            }
        }
        // A non-empty result is passed through the listening_to format; a null item or an empty
        // inner text gives "".
        nowPlayingText = nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
        return nowPlayingText;
    }

    /**
     * Sends the item at a playlist position to SetRingtoneService, which answers with the
     * RINGTONE_SET or ERROR broadcast. Each refusal ends in a long toast: external storage not
     * mounted, no playlist, an invalid index, a live stream, or a ringtone request while
     * isPhoneIdle is false.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        // External storage must be mounted before anything else is checked; otherwise the toast
        // names the requested sound type.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    boolean trackIsAvailable = true;
                    // Live streams are refused, with a toast that names the requested type.
                    if (audioItem != null && audioItem.getType().isLiveStream()) {
                        trackIsAvailable = false;
                    }
                    if (!trackIsAvailable) {
                        int message;
                        message = R.string.unable_to_set_live_stream;
                        String typeName = getRingtoneTypeName(ringtoneType);
                        Toast.makeText(this, getString(message, typeName), Toast.LENGTH_LONG).show();
                    } else if (isPhoneIdle() || !(ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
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
            int message;
            message = R.string.unable_to_set_no_external_storage;
            String typeName = getRingtoneTypeName(ringtoneType);
            Toast.makeText(this, getString(message, typeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to read Radio41662_playlist.json, passing an age limit in
     * milliseconds. onCreate passes 0 or one day, onRestart passes one day, and the answer arrives
     * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.action.LOAD", null,
                this, Radio41662_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41662_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Installs or updates the list adapter with the current playlist, restores the saved scroll
     * position, and starts track 0 once per sync request; a null list view makes it do nothing.
     */
    void refreshList(ListView fileListView) {
        if (fileListView != null) {
            // The first call creates the adapter; later calls give the new playlist to the
            // existing adapter instead of replacing it.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio41662));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                // These are the row index and pixel offset written by savePlaybackPosition; both
                // default to 0, the top of the list.
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so a stopped service always starts track 0, a paused
                // one does so only when it holds a different playlist, and a playing service is
                // left alone.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
                // Cleared so that the check runs only once per sync request.
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Applies the shuffle setting to this screen's playlist and to the service's playlist, stores
     * it under PLAYLIST_MODE, where getPlaylistMode reads it first, and shows the message when one
     * is given.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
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
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getPlaylistMode call made right afterwards
                // already reads the new value.
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Follows the same flow for repeat mode: the service first, then this screen's playlist, then
     * the REPEAT_MODE preference, then the optional toast.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * Reuses one Toast, so quick repeated taps change its text instead of queueing several toasts;
     * null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Shows exactly one of play and pause. Pause appears only when the caller reports playing and
     * the service holds this playlist; play appears otherwise, including while another playlist
     * plays. The buttons are looked up on first use and then cached.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        final boolean playingThisPlaylist = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the time view on first use; while it cannot be found, the text is dropped.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Marks the index as current, hands this playlist to the service and sends its play action
     * with TRACK_INDEX. The item is read from the list adapter, so the index must be a position in
     * the adapter's data, and nothing is sent without a bound service.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem track = (AudioItem) getListAdapter().getItem(index);
        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.absolveUserInteraction();
                audioService.doubtUserInteraction(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", index);
                startService(intent);
                // Dropping the cached title view makes the next updatePlaybackUi set the title
                // from the service again.
                trackTitleView = null;
                // A bind is requested only when none is in place; an already bound service gets an
                // immediate UI refresh instead.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current
     * track and playback state when it is playing the same playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.synchronizeState();
                // When sameAs reports that the service's list differs from this screen's playlist,
                // the new list must also pass isSamePlaylist against the service's list, or the
                // method returns without touching the service.
                if (!servicePlaylist.sameAs(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept when it still points at the service's
                    // current item. Otherwise the current item is searched for in the new list,
                    // first as an item and then by its URI, giving -1 when it is absent or when
                    // nothing is current.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one outside the new list leaves the new list's current
                    // index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Also reached when the service held no playlist, in which case the new list is handed
            // over without any index or state being copied.
            audioService.setPlaylist(newPlaylist);
            audioService.absolveUserInteraction();
        }
    }

    /**
     * Records the text in statusText even while the title view is missing, so the text survives
     * into onSaveInstanceState.
     */
    void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings; any other value throws
     * IllegalArgumentException, and the callers here pass only those three.
     */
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * Builds a playlist carrying the base folder and current modes but no track resources, parks
     * it in the manager's static slot, and sends EXPAND with the four track resource arrays and a
     * request to save afterwards. The manager answers with PLAYLIST_EXPANDED or ERROR, and the
     * spinner stays until then.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio41662_PlaylistManager.class);
        PlaylistMode mode = getPlaylistMode();
        final PlaylistBuilder builder = new PlaylistBuilder(this);
        builder.setBaseFolder("Radio41662/radio_playlist_300122_315366_41662");
        Playlist activePlaylist = builder.setExpandMode(ExpandMode.AUTOMATIC).
                setPlaylistMode(mode).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
        if (activePlaylist != null) {
            Radio41662_PlaylistManager.setCurrentPlaylist(activePlaylist);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio41662_track_files);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio41662_track_titles);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio41662_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio41662_track_types);
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME",
                    "Radio41662_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // When the build returns null, refreshList redraws the list with the unchanged
            // playlist after the toast.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        // A stored PLAYLIST_MODE preference takes precedence over both the playlist and the
        // service; PlaylistMode.valueOf throws IllegalArgumentException for a stored name that is
        // not a constant.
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
     * Stores the first visible row and its pixel top, which refreshList restores with
     * setSelectionFromTop, along with the playlist's state name and current index. Example: a list
     * scrolled so that row 5 sits 12 pixels above the top stores listIndex 5 and listTop -12.
     */
    private void savePlaybackPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no visible child, as in an empty list, the offset is 0.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    PlaybackState state = playlist.getPlayerState();
                    editor.putString("playerState", state.name());
                    int trackIndex = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", trackIndex);
                }
                editor.commit();
            }
        }
    }

    /**
     * Both the service and the playlist must be present, and isSamePlaylist decides whether the
     * service plays this screen's list.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Acts only after the time view has been cached, and forces that view visible once the
     * blinking stops.
     */
    void stopPositionTicker() {
        if (positionTimer != null && timeCurrentView != null) {
            positionTimer.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when there is no TelephonyManager or when the device reports a phone type other
     * than PHONE_TYPE_NONE.
     */
    private boolean isPhoneIdle() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the text/plain ACTION_SEND intent for the share action and menu item. An active
     * service supplies its now-playing text wrapped in listening_to, followed by a shareable URI.
     * Without one, the playlist's current item goes through formatNowPlaying, and with neither the
     * text names the theme title.
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.hasShareableUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem nowPlaying = playlist.getCurrentItem();
            nowPlayingText = formatNowPlaying(nowPlaying);
        }
        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to,
                    ThemeHelper.getTitle(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return intent;
    }

    /**
     * If the refresh menu item already exists, the spinner is shown now. Otherwise
     * refreshInProgress records the request so that onCreateOptionsMenu can show it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Zeroes the seek bar and the time text, looking the seek bar up again if onStop cleared it.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Clears both the spinner and the pending flag, so a menu created later shows the plain
     * refresh item.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Refreshes the controls from the service, but only while it plays this screen's playlist. The
     * seek range is the service's duration, a position of -1 shows 0:00, and a playing service
     * gets the position updater posted again one second later.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    // The title is set only when the view is not cached, which is the state left
                    // by onStop or playTrack clearing it.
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
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // Removing first keeps at most one pending updater, however often this method
                    // runs.
                    timeCurrentView.removeCallbacks(positionUpdater);
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Parks the playlist in the manager's static slot and asks the manager to write
     * Radio41662_playlist.json; the resulting PLAYLIST_SAVED broadcast is ignored by the receiver.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.action.SAVE", null,
                this, Radio41662_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41662_playlist.json");
        Radio41662_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startPositionTicker() {
        if (positionTimer != null) {
            positionTimer.startBlinking();
        }
    }

    /**
     * True when the cache service is bound and the URI's cache file is on disk.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    void cancelCacheSyncTask() {
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
        }
    }

    /**
     * Each call creates and starts a new task, with its radio field set before execute;
     * cancelCacheSyncTask and onStop cancel the latest one.
     */
    void startCacheSyncTask() {
        playlistLoadTask = new CacheRefreshTask();
        playlistLoadTask.radio = this;
        playlistLoadTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The ad manager sees the back press before the default handling finishes the activity.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            final int vid = v.getId();
            // Play starts this playlist from its current index, or from index 0 when there is no
            // playlist, with player type 3 as in the bind made in onStart.
            if (vid == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.absolveUserInteraction();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    AnalyticsHelper.sendEvent("Radio",
                            "Play",
                            "Radio41662");
                }
            } else if (vid == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
            } else if (vid == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
            } else if (vid == R.id.prev) {
                // Prev and next go to the service only while it plays this list; otherwise they
                // just move this screen's playlist index and redraw the rows.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null,
                            this, audioService.getClass()));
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
            } else if (vid == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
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
            } else if (vid == R.id.indicator_shuffle_box) {
                PlaylistMode mode = getPlaylistMode();
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, and SEQUENTIAL
                // switches to SHUFFLE.
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (vid == R.id.indicator_repeat_box) {
                // Repeat cycles through OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a
                // playlist it starts from OFF, and the new mode still reaches the service and the
                // preferences.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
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
        final int id = item.getItemId();
        if (id != -1) {
            final int groupId = item.getGroupId();
            // Menu item ids are the list row positions given in onCreateContextMenu, so adding
            // listOffset yields the playlist index. Every recognised group reports handled, even
            // when its own checks skip the work.
            final int itemId = listOffset + id;
            if (groupId == 1) {
                // Groups 1, 2 and 3 pass RingtoneManager's ringtone, notification and alarm types,
                // and each runs only while its matching flag is set.
                if (ringtoneEnabled) {
                    setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
            } else if (groupId == 2) {
                if (notificationSoundEnabled) {
                    setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
            } else if (groupId == 3) {
                if (alarmSoundEnabled) {
                    setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
            } else if (groupId == 4) {
                // Share builds the same text as formatNowPlaying for the chosen row, falling back
                // to the theme title, and starts ACTION_SEND directly instead of through the share
                // provider.
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String nowPlayingText = "";
                            nowPlayingText = formatNowPlaying((AudioItem) audioItem);
                            if (nowPlayingText.length() == 0) {
                                nowPlayingText = getString(R.string.listening_to,
                                        ThemeHelper.getTitle(this, themeId));
                            }
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            shareIntent = intent;
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                handled = true;
            } else if (groupId == 6) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        // Dialog 3 reads trackInfoItem in onPrepareDialog to start the fetch.
                        trackInfoItem = audioItem;
                        // Getting track info
                        showDialog(3);
                    }
                }
                handled = true;
            } else if (groupId == 11) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    // Downloads apply only to downloadable items that are not live streams. Group
                    // 11 asks for autoplay and group 12 does not, either through the bound cache
                    // service or, when it is unbound, through a DOWNLOAD intent.
                    if (audioItem != null && audioItem.isDownloadable()) {
                        boolean isLiveStream = audioItem.getType().isLiveStream();
                        if (!isLiveStream) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                final Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            AnalyticsHelper.sendEvent("Radio",
                                    "Play",
                                    "Radio41662");
                        }
                    }
                }
                handled = true;
            } else if (groupId == 12) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable()) {
                        boolean isLiveStream = audioItem.getType().isLiveStream();
                        if (!isLiveStream) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                final Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                handled = true;
            } else if (groupId == 13) {
                if (playlist != null) {
                    // Cancelling needs a bound cache service; without one the request does
                    // nothing.
                    if (audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                }
                handled = true;
            } else if (groupId == 14) {
                // Groups 14 and 15 both play the chosen row through playTrack and log the same
                // analytics event.
                playTrack(itemId);
                handled = true;
                AnalyticsHelper.sendEvent("Radio",
                        "Play",
                        "Radio41662");
            } else if (groupId == 15) {
                playTrack(itemId);
                handled = true;
                AnalyticsHelper.sendEvent("Radio",
                        "Play",
                        "Radio41662");
            } else if (groupId == 16) {
                if (audioService != null) {
                    if (playlist != null) {
                        boolean thisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (thisPlaylist) {
                            // Pause and stop act only on the row that is the current index of the
                            // list the service is playing.
                            if (playlist.isCurrentIndex(itemId)) {
                                audioService.absolveUserInteraction();
                                audioService.doubtUserInteraction(false);
                                startService(new Intent(audioService.getPauseAction(), null,
                                        this, audioService.getClass()));
                            }
                        }
                    }
                }
                handled = true;
            } else if (groupId == 17) {
                if (audioService != null) {
                    if (playlist != null) {
                        boolean thisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (thisPlaylist) {
                            if (playlist.isCurrentIndex(itemId)) {
                                audioService.absolveUserInteraction();
                                audioService.doubtUserInteraction(false);
                                startService(new Intent(audioService.getStopAction(), null,
                                        this, audioService.getClass()));
                            }
                        }
                    }
                }
                handled = true;
            } else if (groupId == 18) {
                if (audioService != null) {
                    if (playlist != null) {
                        boolean updateView = false;
                        boolean thisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        // When the item is the track loaded in the service, the player is released
                        // before its cache priority is reset.
                        if (thisPlaylist && playlist.isCurrentIndex(itemId)) {
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                // The row's entry string is the key whose cache priority is set to
                                // 0.
                                String fileUri = playlist.getEntry(itemId);
                                audioCacheService.setPriority(fileUri, 0);
                            }
                            updateView = true;
                        } else if (audioCacheService != null) {
                            String fileUri = playlist.getEntry(itemId);
                            audioCacheService.setPriority(fileUri, 0);
                            updateView = true;
                        }
                        if (updateView) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                handled = true;
            } else if (groupId == 19) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        // Deletion goes through the bound cache service or, when it is unbound,
                        // through a DELETE intent to the cache service.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        } else {
                            final Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                handled = true;
            }
        }
        if (!handled) {
            // Unrecognised groups, and items with id -1, fall through to the default handling.
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.audio_list);
        // The stub becomes the radio control bar; if inflation returns no view, the stub is
        // hidden.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            final View inflated = controlsStub.inflate();
            if (inflated == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                // This local variable shadows the statusText field; only the view's text color
                // changes here.
                final TextView statusText = (TextView)
                        inflated.findViewById(R.id.track_title);
                if (statusText != null) {
                    try {
                        statusText.setTextColor(Color.parseColor(
                                "#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore bad colors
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
        AnalyticsHelper.initialize(this);
        if (themeId == -1) {
            themeId = ThemeHelper.getDefaultTheme(this);
        }
        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ThemeHelper.setupHomeButton(bar, false,
                    homeUpChecker.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, bar, themeId);
        }
        final ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, this.getResources(),
                    R.drawable.radio41662_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        boolean gettingTrackInfo = false;
        // Restores the track info fields, title text and refresh flags that onSaveInstanceState
        // wrote under the same keys.
        if (instance != null) {
            showingTrackInfo = instance.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) instance.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = instance.getString("TrackInfoTitle");
            trackInfoAlbum = instance.getString("TrackInfoAlbum");
            trackInfoArtist = instance.getString("TrackInfoArtist");
            trackInfoYear = instance.getString("TrackInfoYear");
            trackInfoShoutcast = instance.getString("TrackInfoShoutcast");
            trackInfoDescription = instance.getString("TrackInfoDescription");
            trackInfoScrollY = instance.getInt("TrackInfoScrollY", 0);
            statusText = instance.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = instance.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = instance.getBoolean("NeedRefreshAction");
            playlistExpandable = instance.getBoolean("PlaylistIsExpandable");
        }
        needsPlaylistSync = false;
        // While the manager is already loading, no new load starts, and the running one reports
        // through the receiver registered in onStart.
        boolean loading = Radio41662_PlaylistManager.isLoading(this);
        if (!loading) {
            // With expandable storage the playlist comes from the manager's file; otherwise it is
            // built directly from the four resource arrays and shown at once.
            playlistExpandable = Playlist.hasExpandableStorage(this,
                    R.array.Radio41662_track_types,
                    R.array.Radio41662_track_files);
            if (playlistExpandable) {
                long maxAhge = 0;
                // Example: 24 * 60 * 60 * 1000L is 86,400,000 ms, one day. When the activity is
                // recreated with track info open or pending, 0 is passed instead.
                if (showingTrackInfo || gettingTrackInfo) {
                    maxAhge = 0;
                } else {
                    maxAhge = 24 * 60 * 60 * 1000L;
                }
                needRefreshAction = true;
                loadPlaylist(maxAhge);
            } else {
                final PlaylistBuilder builder = new PlaylistBuilder(this);
                builder.setBaseFolder("Radio41662/radio_playlist_300122_315366_41662");
                playlist = builder.setTrackResources(this, R.array.Radio41662_track_files,
                        R.array.Radio41662_track_titles,
                        R.array.Radio41662_track_descriptions,
                        R.array.Radio41662_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).
                                setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // Only a fresh start recomputes expandability; after recreation the restored flags are
            // kept.
            if (instance == null) {
                playlistExpandable = Playlist.hasExpandableStorage(this,
                        R.array.Radio41662_track_types,
                        R.array.Radio41662_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already running shows the spinner, or marks it as pending until the
            // menu exists.
            if (Radio41662_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.onCreate(this);
        AppStarter.start(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)
                menuInfo;
        // Rows map to playlist indexes by adding listOffset, while the menu item id stays the row
        // position, which onContextItemSelected offsets again.
        final int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // The info entry is offered only for an actual item, and group 6 is handled in
                // onContextItemSelected.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires isPhoneIdle, the same check setAsRingtone makes.
            if (ringtoneEnabled && isPhoneIdle()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Builds dialog 0 (about), dialog 2 (track info, whose view is kept in trackInfoView) and
        // dialog 3 (a cancellable progress dialog); onPrepareDialog fills them each time they are
        // shown.
        switch (id) {
            case 2: // track info
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickDismissDialogListener(this))
                        .setOnCancelListener(new CancelDialogListener(this)).create();
                break;
            case 3: { // getting track info
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelTrackTaskListener(this));
                break;
            }
            case 0: // about
                dialog = AboutDialog.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider's intent is fixed when the menu is created and holds the share text
        // of that moment.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider actionProvider = (ShareActionProvider)
                        item.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ThemeHelper.inflateCommonMenu(inflater, menu);
        // The refresh item stays only when needRefreshAction is set; keeping it in refreshMenuItem
        // lets the spinner methods change its action view.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Applies a spinner request made before the menu existed.
            if (refreshInProgress) {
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
        // Stops a running info task and drops the references to the item, the service and the
        // background drawables.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position,
                                   long id) {
        final int index = listOffset + position;
        // A negative index is ignored, but the superclass still receives the click.
        if (index >= 0) {
            playTrack(index);
            AnalyticsHelper.sendEvent("Radio",
                    "Play",
                    "Radio41662");
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass()));
            }
            handled = true;
        } else if (id == R.id.refresh) {
            // The scroll position is saved before expanding so that refreshList can restore it
            // when the result arrives.
            savePlaybackPosition();
            expandPlaylist();
            AnalyticsHelper.sendEvent("Radio", "Refresh",
                    "Radio41662");
            AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);
            handled = true;
        } else if (id == R.id.share) {
            final Intent intent = createShareIntent();
            startActivity(intent);
            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
            // handled stays false for both shuffle items, so the item still passes on to
            // ThemeHelper and the superclass.
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            // The repeat items count as handled only when a playlist exists.
            handled = false;
            if (playlist != null) {
                handled = true;
                setRepeatMode(RepeatMode.OFF, null);
            }
        } else if (id == R.id.repeat_mode_single) {
            handled = false;
            if (playlist != null) {
                handled = true;
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
        } else if (id == R.id.repeat_mode_all) {
            handled = false;
            if (playlist != null) {
                handled = true;
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
        } else if (id == R.id.goto_current_track) {
            // Shows only the no_current_track toast; the list does not move.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        }
        if (!handled) {
            // ThemeHelper gets unhandled items before the superclass does.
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
        // Saving on pause keeps the list position for the next refreshList.
        savePlaybackPosition();
        retainingConfiguration = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: // track info
                // The fields come from the info callbacks or from saved state. Each optional
                // section is shown only when its text is non-empty, and the title falls back to
                // track_has_no_title.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv = (TextView)
                            trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            tv.setText(trackInfoTitle);
                        } else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View heading = null;
                    View line = null;
                    tv = null;
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = null;
                    line = null;
                    tv = null;
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = null;
                    line = null;
                    tv = null;
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = null;
                    line = null;
                    tv = null;
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = null;
                    line = null;
                    tv = null;
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            ScrollView scroller = (ScrollView)
                                    trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                // The scroll is posted so that it runs after the description text
                                // has been set.
                                scroller.post(new ScrollToPositionRunnable(this, scroller));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3: // getting track info
                // Picks a fetch by item type: live streams are queried remotely by URI, assets are
                // opened from the playlist folder, and other items are loaded by URI. Each task is
                // kept in trackInfoTask so that it can be cancelled.
                if (trackInfoItem != null) {
                    final AudioItem item = trackInfoItem;
                    final AudioItem audioItem = item;
                    boolean isLiveStream = item != null && item.getType().isLiveStream();
                    if (isLiveStream) {
                        trackInfoItem = item;
                        final Radio41662TrackInfoCallback callback = new Radio41662TrackInfoCallback(this, audioItem);
                        RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(audioItem.getUri());
                    } else {
                        trackInfoItem = item;
                        final ShowMetadataInfoCallback callback = new ShowMetadataInfoCallback(this,
                                audioItem);
                        if (audioItem.isAsset()) {
                            ExtractMetadataTask task = new ExtractMetadataTask(callback);
                            trackInfoTask = task;
                            AssetFileDescriptor afd;
                            try {
                                String filename = audioItem.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                // Example: folder music and URI one.mp3 open music/one.mp3, while
                                // a null or empty folder uses the URI alone.
                                if (folder != null && !"".equals(folder)) {
                                    filename = folder + "/" + filename;
                                }
                                afd = getAssets().openFd(filename);
                                task.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    final Runnable errorRunnable = new ShowTrackInfoErrorRunnable(this,
                                            audioItem);
                                    handler.post(errorRunnable);
                                }
                            }
                        } else {
                            final InfoLoadTask task = new InfoLoadTask(callback);
                            trackInfoTask = task;
                            task.execute(audioItem.getUri());
                        }
                    }
                } else {
                    // Without an item, an error toast is posted and the failure is logged to
                    // analytics.
                    if (handler != null) {
                        final Runnable errorRunnable = new ToastUnableToGetTrackInfo(this);
                        handler.post(errorRunnable);
                    }
                    AnalyticsHelper.sendTrackerEvent("Radio",
                            "Show Track Info", "Error (AudioItem null)");
                }
                break;
            case 0: // about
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
        // Only expandable playlists react here: status EXPANDED triggers another expansion, SAVED
        // reloads the file with a one-day age limit, and any other status does nothing.
        if (playlistExpandable) {
            AdManager.onRestart();
            final PlaylistStatus status = Radio41662_PlaylistManager.readStatus(
                    this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept in the field until onResume applies it.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Cleared after use so that a later resume does not jump back to an old position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // onPause sets this back to false.
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The list state also goes into the field, which onResume applies and clears.
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scroller = trackInfoView.findViewById(R.id.scrollview);
                if (scroller != null) {
                    // The scroll offset is read only while the dialog is showing and its view
                    // exists.
                    trackInfoScrollY = scroller.getScrollY();
                    state.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);
        ThemeHelper.updateActionBar(getSupportActionBar(), themeId);
        playbackSourceType = PodcastPreferences.getPlaybackMode(this);
        // Binds only when neither a bind nor a pending bind is in place, with player type 3 and
        // the START action.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev315366.app300122.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when the field is null, and onStop sets it
        // back to null after unregistering.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio41662$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio41662$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio41662$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Refreshes the controls from a service that is already bound.
        updatePlaybackUi();
        AnalyticsHelper.onActivityStart(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving.
        if (playlistExpandable && !Radio41662_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(positionUpdater);
        }
        // A pending bind is unbound too, since bindService registers the connection before it
        // connects.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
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
        // Clearing the cached views makes the next updates look them up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdManager.onStop(this);
        AnalyticsHelper.onActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
