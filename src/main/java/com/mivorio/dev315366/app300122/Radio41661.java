/*
 * Radio41661 is a list screen for a fixed radio playlist built from string-array resources. It
 * binds to AudioService and sends it play, pause, stop and skip intents. It asks the
 * Radio41661_PlaylistManager service to load, expand and save the playlist, passing the playlist
 * object through that class's static holder. Three broadcast receivers, registered in onStart and
 * removed in onStop, copy service results onto the widgets through package-visible fields such as
 * playlist, audioService, seekBar, timeCurrentView, progressTimer and statusText. Context menu
 * items carry the row position as item id and the action as group id. Preferences keep the
 * playlist and repeat modes and the list scroll position.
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
import java.util.concurrent.TimeUnit;

public class Radio41661 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean debugEnabled = true;
    private static HomeUpChecker themeHelper = new HomeUpChecker();
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * serviceBound and serviceStarting together stop onStart and playTrack from binding twice.
     * onStop unbinds when either one is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean serviceStarting = false;
    boolean hasTrackInfo = false;

    /**
     * These flags gate the context menu entries and their handlers. With the values set here,
     * share is the only one of the four that is offered.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share action instead of wiring a
     * ShareActionProvider.
     */
    private boolean shareEnabled = false;
    private boolean retainingConfig;

    AudioService audioService;
    AudioCacheService cacheService;
    Playlist playlist;
    private PlaybackMode playerMode = PlaybackMode.STREAM;

    private ImageView backgroundImage;
    private MenuItem refreshItem;

    private TextView trackTitleView;
    TextView timeCurrentView;

    /**
     * playlistExpandable means the track resources need the manager service, through the load,
     * expand and save intents, rather than an in-memory build. It is saved across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Set when a spinner is requested before the refresh menu item exists; onCreateOptionsMenu
     * then shows the spinner once the item is created.
     */
    private boolean progressShowing;
    boolean cacheConnected;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it for expandable
     * playlists.
     */
    private boolean refreshNeeded;
    /**
     * When set, the next refreshList that has both a playlist and a service starts track 0 if the
     * service is idle or busy with another playlist, then clears the flag.
     */
    boolean syncPending;

    private Radio41661$AudioServiceReceiver audioServiceReceiver;
    private Radio41661$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio41661$SetRingtoneReceiver ringtoneReceiver;

    boolean showingTrackInfo;
    /**
     * Added to a list row position to get a playlist index. No code in this class assigns it, so
     * row and index are the same.
     */
    private int listOffset;
    private int lastRotation = -1;
    /**
     * -1 means unset; onCreate replaces it with the default theme before the action bar is styled.
     */
    int themeId = -1;
    /**
     * A single Toast is reused by showToast, so a new message replaces the previous text instead
     * of stacking up.
     */
    private Toast toast = null;

    private View trackInfoView;
    /**
     * The item whose details dialog 3 is loading. It is saved as "GettingTrackInfo" so that
     * onCreate can pick a fresh playlist load after recreation.
     */
    AudioItem pendingItem;
    /**
     * The track-info fields are what dialog 2 displays. They are saved and restored with the
     * instance state so the dialog survives recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private Parcelable listState;
    /**
     * Always holds the last title passed to setTrackTitle, even when no title view was found. The
     * receivers compare it with the no-track string.
     */
    String statusText;

    SeekBar seekBar;
    /**
     * The running track-info task; onDestroy cancels it.
     */
    TrackInfoTask pendingTask;
    AudioCache loadTask;
    private Radio41661CacheSyncTask cacheSyncTask;

    /**
     * Created on the main thread, so the error tasks posted from onPrepareDialog run on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    private ServiceConnection serviceConnection = new Radio41661PlaybackConnection(this);
    private ServiceConnection cacheConnection = new Radio41661CacheConnection(this);
    /**
     * Blinks the elapsed-time label while paused; the receivers start and stop it.
     */
    ProgressTicker progressTimer = new ProgressTicker(new Radio41661ToggleVisibility(this));
    /**
     * Posted on the time label with a 1000 ms delay by updateNowPlaying.
     */
    Runnable progressUpdater = new Radio41661ProgressUpdate(this);

    /**
     * Builds share text for one item, or "" when there is nothing to say. With a title, the text
     * is the title followed by an optional parenthesised list of the non-empty album-artist, album
     * and track-artist fields, in that order. A shareable URI is added after a space. Without a
     * title, the bare URI is used. Any non-empty result is wrapped in the listening_to string.
     */
    private String getNowPlayingText(AudioItem itemToPlay)
    {
        String nowPlayingText = "";
        if (itemToPlay != null)
        {
            nowPlayingText = itemToPlay.getTitle();
            if ((nowPlayingText != null) && (nowPlayingText.length() > 0))
            {
                String title = itemToPlay.getAlbumArtist();
                String album = itemToPlay.getAlbum();
                String artist = itemToPlay.getTrackArtist();
                boolean hasTitle = ((title != null) && (title.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasArtist = ((artist != null) && (artist.length() > 0));

                // If we have any metadata, append it to the anchor string
                if (hasTitle || hasAlbum || hasArtist)
                {
                    // Example: title "Song", album artist "A", empty album, track artist "C" gives
                    // "Song (A, C)". With only the album "B" set, it gives "Song (B)".
                    nowPlayingText += " (";
                    if (hasTitle)
                    {
                        nowPlayingText += title;

                        if (hasAlbum)
                        {
                            nowPlayingText += ", " + album;
                        }
                        if (hasArtist)
                        {
                            nowPlayingText += ", " + artist;
                        }
                    }
                    else if (hasAlbum)
                    {
                        nowPlayingText += album;
                        if (hasArtist)
                        {
                            nowPlayingText += ", " + artist;
                        }
                    }
                    else if (hasArtist)
                    {
                        nowPlayingText += artist;
                    }
                    nowPlayingText += ")";
                }

                // The URI is added only on the titled path. The untitled branch below already uses
                // the URI as the whole text.
                if (itemToPlay.hasShareableUri())
                {
                    // Append the track's URI
                    if (nowPlayingText.length() > 0)
                    {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += itemToPlay.getUri();
                }
            }
            else
            {
                String trackName = itemToPlay.getUri();
                if ((trackName != null) && (trackName.length() > 0))
                {
                    nowPlayingText = itemToPlay.getUri();
                }
                else
                {
                    nowPlayingText = "";
                }
            }
        }

        // An empty result stays empty instead of being wrapped, so callers can spot it and put in
        // their own default text.
        return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
    }

    /**
     * Asks SetRingtoneService to install one track as a ringtone, notification or alarm sound.
     * Checks run in this order: mounted external storage, a playlist, a valid index, a non-live
     * item, and telephony for the ringtone type only. Each failed check shows its own long toast
     * and nothing is started. The type must be one of the three RingtoneManager constants, because
     * getRingtoneTypeName throws for anything else.
     */
    private void setAsRingtone(int trackNumber, int ringtoneType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                // An out-of-range index becomes null and is reported with the could-not-get-item
                // toast.
                AudioItem itemToPlay = (playlist.isValidIndex(trackNumber)) ? playlist.getItem(trackNumber) : null;
                if (itemToPlay != null)
                {
                    if (itemToPlay.getType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The item, the playlist's asset folder and the type all travel in the
                        // intent. The result comes back as a RINGTONE_SET or ERROR broadcast,
                        // which this screen ignores.
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", itemToPlay);
                        setRingtoneIntent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtoneIntent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to load the stored playlist file, passing maximumAge in
     * milliseconds. onCreate passes 0 while track info is showing or pending and otherwise 1 day,
     * which is 86,400,000 ms. The outcome reaches the playlist receiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maximumAge)
    {
        Intent playlistIntent = new Intent("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.action.LOAD", null,
            this, Radio41661_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME",
            "Radio41661_playlist.json");
        playlistIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", maximumAge);
        startService(playlistIntent);
    }

    /**
     * Shows the current playlist in the list. It creates the adapter the first time and swaps the
     * playlist into it afterwards. It then restores the scroll position saved by savePlaybackState
     * and, if syncPending is set, may start playback. Nothing happens when trackView is null, but
     * the scroll restore uses getListView rather than trackView.
     */
    void refreshList(ListView trackView)
    {
        if (trackView != null)
        {
            if (getListAdapter() == null)
            {// First time
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio41661));
            }
            else
            {
                // The cast holds because only a PlaylistAdapter is ever set as the list adapter
                // here.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // listIndex and listTop default to 0, so with nothing saved the list shows its first
            // row at the top.
            SharedPreferences positionPrefs = getPreferences(MODE_PRIVATE);
            if (positionPrefs != null)
            {
                // Scroll back to list position
                int position = positionPrefs.getInt("listIndex", 0);
                int top = positionPrefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(position, top);
            }
            if (syncPending && (playlist != null) && (audioService != null))
            {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // Example: the service is playing another playlist, so isActive is true and
                // isSamePlaylist is false, and track 0 of this playlist starts. If the service is
                // active on this same playlist, nothing is restarted.
                if ((audioService.isIdle()) || (audioService.isActive() && !isSamePlaylist))
                {
                    playTrack(0);
                }
                syncPending = false;
            }
        }
    }

    /**
     * Applies a shuffle or sequential mode to both this screen's playlist and the service's
     * playlist, which can be separate objects. The enum name is stored as PLAYLIST_MODE in the
     * shared AudioActivity preferences. getPlaylistMode reads that stored value before anything
     * else, so once it is written it overrides the playlist's own mode. A toast is shown only for
     * non-empty text.
     */
    private void setPlaylistMode(PlaylistMode newPlaylistMode, String notificationText)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(newPlaylistMode);
        }

        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(newPlaylistMode);
        }

        // Save the preference
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", Context.MODE_PRIVATE);
        if (sp != null)
        {
            SharedPreferences.Editor spEditor = sp.edit();
            if (spEditor != null)
            {
                spEditor.putString("PLAYLIST_MODE", newPlaylistMode.name());
                spEditor.commit();
            }
        }

        if ((notificationText != null) && (notificationText.length() > 0))
        {
            showToast(notificationText);
        }
    }

    /**
     * The service is updated before the local playlist, and REPEAT_MODE is saved in the same
     * preferences file as PLAYLIST_MODE. Null or empty text shows no toast.
     */
    private void setRepeatMode(RepeatMode newRepeatMode, String notificationText)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(newRepeatMode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(newRepeatMode);
        }

        // Save the preference
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", Context.MODE_PRIVATE);
        if (sp != null)
        {
            SharedPreferences.Editor spEditor = sp.edit();
            if (spEditor != null)
            {
                spEditor.putString("REPEAT_MODE", newRepeatMode.name());
                spEditor.commit();
            }
        }

        if ((notificationText != null) && (notificationText.length() > 0))
        {
            showToast(notificationText);
        }
    }

    private void showToast(String notification)
    {
        if ((notification != null) && (notification.length() > 0))
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(notification);
                toast.show();
            }
        }
    }

    /**
     * Keeps exactly one of play and pause visible. Pause shows only when isPlaying is true and the
     * service is on this playlist; otherwise play shows. Both buttons are looked up on demand, so
     * the method works before onCreate has cached them.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean isThisTrack = isPlaying && isPlayingThisPlaylist();
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (isThisTrack)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (isThisTrack)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False when the cache service is not connected or the URI is null or empty. Otherwise true
     * only if a file exists at the cache service's local path for that URI.
     */
    boolean isTrackCached(String uri)
    {
        // A track is cached when its cache file exists
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(cacheService.getLocalPath(uri)).exists();
    }

    /**
     * Makes trackNumber current and asks the service to play it. The list adapter must already
     * exist, because the item is read from it. If the service is not connected yet, only the
     * playlist index changes and no playback starts.
     */
    void playTrack(int trackNumber)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(trackNumber);
        }

        AudioItem itemToPlay = (AudioItem) getListAdapter().getItem(trackNumber);
        if (itemToPlay != null)
        {
            if (audioService != null)
            {
                // The service gets this screen's playlist object before the play intent, so
                // TRACK_INDEX points into the same list the adapter shows.
                audioService.setPlaylist(playlist);
                audioService.absolveUserInteraction();
                audioService.doubtUserInteraction(false);
                Intent playbackIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playbackIntent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", trackNumber);
                startService(playbackIntent);
                // Clearing the cached title view makes updateNowPlaying call setTrackTitle again,
                // since it writes the title only when that field is null.
                trackTitleView = null;
                if (!serviceBound)
                {
                    // Setting serviceStarting before bindService stops onStart from binding a
                    // second time while this bind is still in progress.
                    serviceStarting = true;
                    bindService(playbackIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Gives the service newPlaylist while keeping its place in whatever it is playing. When the
     * service already holds a playlist, the current index and playback state are copied into
     * newPlaylist first. If the service's playlist is neither this screen's playlist nor the same
     * list as newPlaylist, the service is left alone and the method returns early. A null service
     * or null newPlaylist does nothing.
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if ((audioService != null) && (newPlaylist != null))
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.synchronizeState();
                // Is this the same list we had before?
                if (!servicePlaylist.sameAs(playlist))
                {
                    // Leave the service alone when it plays a different playlist
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    // Match the indexes
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    if ((currentTrack == -1) || !AudioItem.isSameItem(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem()))
                    {
                        // Try to find corresponding index in new list
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            currentTrack = newPlaylist.indexOf(currentItem);
                            if (currentTrack == -1)
                            {
                                currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            currentTrack = -1;
                        }
                    }
                    // Set playlist position to match song being played
                    if (newPlaylist.isValidIndex(currentTrack))
                    {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // Copy playback state
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.absolveUserInteraction();
        }
    }

    /**
     * The label is looked up on demand so the receivers can call this before any other code has
     * found it. If the layout has no such view, the call does nothing.
     */
    void setCurrentTime(String displayTime)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(displayTime);
        }
    }

    /**
     * Maps the three RingtoneManager type constants to their display names. Any other value throws
     * IllegalArgumentException, so callers must pass one of those three.
     */
    private String getRingtoneTypeName(int type)
    {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * statusText is updated before the view lookup, so the text is kept for saving and comparison
     * even when the layout has no title view.
     */
    void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Asks the manager service to rebuild the playlist from the track resource arrays and then
     * save it. The builder's output becomes the manager's current playlist before the intent is
     * sent, because the intent carries only resource ids and a file name. The refresh spinner runs
     * until the playlist receiver gets PLAYLIST_EXPANDED or an expand error. If the builder
     * returns null, a toast is shown and the list is redrawn with the playlist it already has.
     */
    final void expandPlaylist()
    {
        Intent playlistIntent = new Intent("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Radio41661_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
            .setBaseFolder("Radio41661/radio_playlist_300122_315366_41661")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwnerClass(this.getClass().getName())
            .build();
        if (newPlaylist != null)
        {
            Radio41661_PlaylistManager.setCurrentPlaylist(newPlaylist);
            playlistIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio41661_track_files);
            playlistIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Radio41661_track_titles);
            playlistIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio41661_track_descriptions);
            playlistIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio41661_track_types);
            playlistIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME",
                "Radio41661_playlist.json");
            playlistIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistIntent);
            showProgressIndicator();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(this.getListView());
        }
    }

    /**
     * Finds the mode to use, in this order: the saved PLAYLIST_MODE preference, this screen's
     * playlist, the service, and finally SEQUENTIAL. The stored text must be an exact PlaylistMode
     * name; setPlaylistMode writes it with name(), which matches what valueOf expects here.
     */
    final PlaylistMode getPlaylistMode()
    {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        // Only without a configured default mode does the current mode apply
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlaylistMode();
            }
            else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }


    /**
     * Records the scroll position as the first visible row and that row's pixel offset, so that
     * refreshList can call setSelectionFromTop with the same pair. Example: row 7 first, its top
     * at -25 px, gives listIndex 7 and listTop -25. The player state and current index are stored
     * too when a playlist exists.
     */
    private void savePlaybackState()
    {
        // Save current list position so we can restore it
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences positionPrefs = getPreferences(MODE_PRIVATE);
        if (positionPrefs != null)
        {
            SharedPreferences.Editor spEditor = positionPrefs.edit();
            if (spEditor != null)
            {
                spEditor.putInt("listIndex", index);
                spEditor.putInt("listTop", top);
                if (playlist != null)
                {
                    spEditor.putString("playerState", this.playlist.getPlayerState().name());
                    spEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                spEditor.commit();
            }
        }
    }

    /**
     * True only when the service and this screen's playlist both exist and the service's playlist
     * counts as the same list. Most UI updates here and in the receivers depend on this check.
     */
    final boolean isPlayingThisPlaylist()
    {
        return ((audioService != null) && (playlist != null) &&
            (playlist.isSamePlaylist(audioService.getPlaylist())));
    }

    /**
     * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE is treated as a
     * device without a phone radio.
     */
    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Builds a plain-text ACTION_SEND intent. While the service is active, it uses the service's
     * now-playing text, unless that is the no-track string, plus the current track's shareable
     * URI. Otherwise it uses the playlist's current item. When both give nothing, the text says
     * the user is listening to the theme's title.
     */
    private Intent createShareIntent()
    {
        String shareText = "";
        if ((audioService != null) && (audioService.isActive()))
        {
            String nowPlaying = audioService.getNowPlayingText();
            if ((nowPlaying != null) && (nowPlaying.length() > 0) && !nowPlaying.equals(getString(R.string.no_track)))
            {
                shareText = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem track = audioService.getCurrentItem();
            if ((track != null) && (track.hasShareableUri()))
            {
                if (shareText.length() > 0)
                {
                    shareText += " ";
                }
                shareText += track.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
        {
            shareText = getNowPlayingText(playlist.getCurrentItem());
        }

        if (shareText.length() == 0)
        {
            shareText = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        return intent;
    }

    /**
     * When the refresh item exists, the spinner goes on at once and the pending flag is cleared.
     * Otherwise the flag makes onCreateOptionsMenu show the spinner once the menu exists.
     */
    private void showProgressIndicator()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShowing = false;
        }
        else
        {
            progressShowing = true;
        }
    }

    /**
     * Safe to call before the menu exists, and it always drops any pending spinner request.
     */
    final void hideProgressIndicator()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        progressShowing = false;
    }

    /**
     * Refreshes the title, seek bar range, elapsed time and buttons from the service, but only for
     * this screen's playlist. The title is written only when the title view field is null, which
     * is the case after playTrack or onStop clears it. When the service is playing,
     * progressUpdater is queued to run again in one second.
     */
    final void updateNowPlaying()
    {
        if (audioService != null)
        {
            if (isPlayingThisPlaylist())
            {
                if (audioService.isActive())
                {
                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    if (seekBar == null)
                    {
                        seekBar = (SeekBar) findViewById(R.id.seekbar);
                    }
                    if (seekBar != null)
                    {
                        seekBar.setMax(audioService.getDuration());
                    }
                    int positionMillisecs = audioService.getPosition();
                    // The service reports -1 when it has no position, and that is shown as "0:00".
                    if (positionMillisecs != -1)
                    {
                        setCurrentTime(TimeFormatter.format(positionMillisecs));
                    }
                    else
                    {
                        setCurrentTime("0:00");
                    }
                    if ((audioService.isPlaying()) && (timeCurrentView != null))
                    {
                        // Removing any queued updater before posting keeps at most one pending on
                        // the label, so repeated calls do not speed up the ticks.
                        timeCurrentView.removeCallbacks(progressUpdater);
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
                else
                {
                    setCurrentTime("0:00");
                }

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The playlist travels through the manager's static holder; the intent names only the file to
     * write.
     */
    final void savePlaylist()
    {
        Intent playlistIntent = new Intent("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.action.SAVE", null,
            this, Radio41661_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41661_playlist.json");
        Radio41661_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
    }

    /**
     * Cancels the task but keeps the reference; onStop is the place that clears it.
     */
    void cancelCacheSyncTask()
    {
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
        }
    }

    /**
     * The task reads its radio field, so that field is set before execute. A task that was already
     * running is not cancelled here.
     */
    void startCacheSyncTask()
    {
        cacheSyncTask = new Radio41661CacheSyncTask();
        cacheSyncTask.radio = this;
        cacheSyncTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play hands this playlist to the service and plays its current
     * index, or 0 without a playlist. Pause and stop send the service's own action names. Previous
     * and next go to the service when it plays this playlist; otherwise they only move the local
     * current index and redraw the list. Shuffle and repeat change modes through the setters,
     * which save them and show a toast.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int controlId = view.getId();
            if (controlId == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.absolveUserInteraction();
                    Intent playbackIntent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                    playbackIntent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);
                    playbackIntent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
                    startService(playbackIntent);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41661");
                }
            }
            else if (controlId == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent playbackIntent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                    startService(playbackIntent);
                }
            }
            else if (controlId == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent playbackIntent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                    startService(playbackIntent);
                }
            }
            else if (controlId == R.id.prev)
            {
                if (isPlayingThisPlaylist())
                {
                    Intent playbackIntent = new Intent(audioService.getPrevAction(), null,
                        this, audioService.getClass());
                    startService(playbackIntent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (controlId == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    Intent playbackIntent = new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass());
                    startService(playbackIntent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (controlId == R.id.indicator_shuffle_box)
            {
                // Change Shuffle mode
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else
                {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (controlId == R.id.indicator_repeat_box)
            {
                // Change Repeat mode
                switch ((playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF)
                {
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
     * The item id is the row position that onCreateContextMenu stored, plus listOffset to get the
     * playlist index, and the group id picks the action. Every handled group returns true even
     * when a guard skips its work. Unknown groups and an id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean success;
        int trackNumber = item.getItemId();
        if (trackNumber != -1)
        {
            trackNumber += listOffset;
            int action = item.getGroupId();
            switch (action)
            {
                // Groups 1 to 3 check their allow flags again, so a menu item cannot act once its
                // flag is off.
                case 1:
                    if (ringtoneAllowed)
                    {
                        setAsRingtone(trackNumber, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed)
                    {
                        setAsRingtone(trackNumber, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed)
                    {
                        setAsRingtone(trackNumber, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareAllowed)
                    {
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem selectedItem = playlist.getItem(trackNumber);
                            if (selectedItem != null)
                            {
                                // Build the text to share
                                String shareText = getNowPlayingText(selectedItem);
                                // An item that yields no text is shared as "listening to" plus the
                                // theme title instead of an empty message.
                                if (shareText.length() == 0)
                                {
                                    shareText = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;
                // Group 6 stores the item and opens progress dialog 3. onPrepareDialog then starts
                // the task that fetches its details.
                case 6:
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(trackNumber);
                        if (selectedItem != null)
                        {
                            selectedItem.getType().isLiveStream();
                            pendingItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Group 11 downloads the item and plays it when done. It calls the cache service
                // directly when connected and otherwise starts it with a DOWNLOAD intent and
                // AUTOPLAY true. Live streams and items that cannot be downloaded are skipped.
                case 11:
                    // Stream and cache
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(trackNumber);
                        if ((selectedItem != null) && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.download(selectedItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent cacheIntent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", selectedItem.getUri());
                                cacheIntent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                            AnalyticsHelper.sendEvent("Radio", "Play", "Radio41661");
                        }
                    }
                    break;
                // Group 12 uses the same path as group 11, but with autoplay off in both the
                // direct call and the intent.
                case 12:
                    // Cache only
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(trackNumber);
                        if ((selectedItem != null) && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.download(selectedItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent cacheIntent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", selectedItem.getUri());
                                cacheIntent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                // Cancelling a download needs a connected cache service; there is no intent
                // fallback here.
                case 13:
                    if ((playlist != null) && (cacheService != null))
                    {
                        AudioItem selectedItem = playlist.getItem(trackNumber);
                        if (selectedItem != null)
                        {
                            cacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(trackNumber);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41661");
                    break;
                case 15:
                    playTrack(trackNumber);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41661");
                    break;
                // Pause, and stop below, act only when the chosen row is the current track of the
                // playlist the service is playing. Otherwise nothing is sent.
                case 16:
                    if ((audioService != null) && (playlist != null))
                    {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNumber))
                        {
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
                            Intent playbackIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(playbackIntent);
                        }
                    }
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null))
                    {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNumber))
                        {
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
                            Intent playbackIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(playbackIntent);
                        }
                    }
                    break;
                // If the row is the service's current track, the player is released before the
                // cache priority is set to 0. For any other row only the priority changes, and
                // that needs the cache service. The list is redrawn only when something changed.
                case 18:
                    if ((audioService != null) && (playlist != null))
                    {
                        boolean itemsLoaded;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNumber))
                        {
                            audioService.absolveUserInteraction();
                            audioService.doubtUserInteraction(false);
                            audioService.releasePlayer();
                            if (cacheService != null)
                            {
                                cacheService.setPriority(playlist.getEntry(trackNumber), 0);
                            }
                            itemsLoaded = true;
                        }
                        else if (cacheService != null)
                        {
                            cacheService.setPriority(playlist.getEntry(trackNumber), 0);
                            itemsLoaded = true;
                        }
                        else
                        {
                            itemsLoaded = false;
                        }
                        if (itemsLoaded)
                        {
                            // Update list to reflect the changed items
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletion uses the connected cache service when available and otherwise sends it
                // a DELETE intent with the item's URI.
                case 19:
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(trackNumber);
                        if (selectedItem != null)
                        {
                            // Delete the data
                            if (cacheService != null)
                            {
                                cacheService.deleteCachedFile(selectedItem.getUri());
                            }
                            else
                            {
                                Intent cacheIntent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", selectedItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            success = true;
        }
        else
        {
            success = super.onContextItemSelected(item);
        }
        return success;
    }

    /**
     * Inflates the radio controls, wires the buttons and theme, and restores saved fields. It then
     * sets up the playlist in one of three ways. If the manager is not busy, an expandable
     * playlist is loaded through the manager and a fixed one is built in memory and shown at once.
     * If the manager is already loading, this start only notes the expandable state and shows the
     * spinner while an expand runs. Results from the manager arrive through the receiver
     * registered in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null)
                {
                    try
                    {
                        title.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // Ignore
                    }
                }
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        AnalyticsHelper.initialize(this);

        if (themeId == -1) {
            themeId = ThemeHelper.getDefaultTheme(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            boolean isColored = themeHelper.shouldUseHomeAsUp(this, "list");
            ThemeHelper.setupHomeButton(actionBar, false, isColored);
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }

        ListView trackView = getListView();
        registerForContextMenu(trackView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio41661_background_image);
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null)
        {
            frostingView.setBackgroundColor(0x7F333333);
        }

        // Restores the dialog contents, title and menu flags saved by onSaveInstanceState, using
        // the same keys. A saved pendingItem means a details lookup was still running.
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = (pendingItem != null);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        syncPending = false;
        // If we need to expand the playlist or sync status, do so here.
        if (!Radio41661_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.hasExpandableStorage(this,
                R.array.Radio41661_track_types, R.array.Radio41661_track_files);
            if (playlistExpandable)
            {
                refreshNeeded = true;
                // Example: with the track-info dialog open or loading, maximumAge is 0; otherwise
                // it is 86,400,000 ms, which is one day.
                loadPlaylist(showingTrackInfo || gettingTrackInfo? 0 : TimeUnit.DAYS.toMillis(1));
            }
            else
            {
                PlaylistBuilder builder = new PlaylistBuilder(this)
                    .setBaseFolder("Radio41661/radio_playlist_300122_315366_41661")
                    .setTrackResources(this,
                        R.array.Radio41661_track_files,
                        R.array.Radio41661_track_titles,
                        R.array.Radio41661_track_descriptions,
                        R.array.Radio41661_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClass(this.getClass().getName());
                playlist = builder.build();
                refreshList(trackView);
            }
        }
        else
        {
            if ((savedInstanceState == null))
            {
                playlistExpandable = Playlist.hasExpandableStorage(this,
                    R.array.Radio41661_track_types, R.array.Radio41661_track_files);
                // After recreation the saved playlistExpandable and refreshNeeded are kept; they
                // are recomputed only on a fresh start.
                refreshNeeded = playlistExpandable;
            }
            if (Radio41661_PlaylistManager.isExpanding(this))
            {
                showProgressIndicator();
            }
        }

        // The hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.onCreate(this);

        AppStarter.start(this);

        // Make a note of how the device is rotated.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Each menu item's id is the row position, not the playlist index, and its group id names the
     * action that onContextItemSelected runs. The menu is built only for rows that map to a valid
     * playlist index. The ringtone entry also needs telephony, while the others need only their
     * allow flags.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds for menus opened on the ListView registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackNumber = info.position + listOffset;

        // Make sure item is really a track
        if ((playlist != null) && playlist.isValidIndex(trackNumber))
        {
            AudioItem trackItem = playlist.getItem(trackNumber);
            if (trackItem != null)
            {
                menu.setHeaderTitle(trackItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasTelephony())
            {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed)
            {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs: 0 is About, 2 shows track details and 3 is the progress dialog shown while
     * details load. The activity creates each id once and reuses it, so contents are filled in
     * onPrepareDialog. trackInfoView is kept for that method.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialog.createDialog(this);
                break;
            case 2:
                // Inflate the track info layout
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogDismissListener(this))
                        .setOnCancelListener(new Radio41661TrackInfoCancelListener(this))
                        .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio41661TrackInfoProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider's intent is built when the menu is created, so it reflects playback at
     * that moment. The refresh item is kept only when refreshNeeded is set, and a spinner
     * requested earlier is shown once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareProvider.setShareIntent(shareIntent);
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.inflateCommonMenu(inflater, menu);

        if (refreshNeeded)
        {
            refreshItem = menu.findItem(R.id.refresh);

            if (progressShowing)
            {
                showProgressIndicator();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the pending details task and drops the service, item and background image
     * references, so the destroyed activity does not hold on to them.
     */
    @Override
    protected void onDestroy()
    {
        AdManager.onDestroy(this);
        super.onDestroy();

        AudioService theAudioService = audioService;
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;

        // Release all object references.
        audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Converts the row to a playlist index; negative values are ignored, and any other value
     * starts playback.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Play the audio when the track is clicked
        int trackNumber = position + listOffset;
        if (trackNumber >= 0)
        {
            playTrack(trackNumber);
            AnalyticsHelper.sendEvent("Radio", "Play", "Radio41661");
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items that set handled return true here. Otherwise the item goes on to
     * ThemeHelper.handleMenuItem and then to the superclass. The two shuffle items apply their
     * mode but leave handled false, so they also go down that chain.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
            case R.id.stop:
                if (audioService != null)
                {
                    Intent playbackIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                    startService(playbackIntent);
                }
                handled = true;
                break;
            // The scroll position is saved first, so refreshList can restore it after the expanded
            // playlist arrives.
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                AnalyticsHelper.sendEvent("Radio", "Refresh", "Radio41661");
                AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // The repeat options apply only when a playlist exists; without one they fall through
            // to the chain below.
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService theAudioService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        return handled || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        AdManager.onPause(this);
        super.onPause();

        // Saving here means the scroll position survives the screen being left or rotated.
        savePlaybackState();

        retainingConfig = false;
    }

    /**
     * For dialog 2, fills each section from the trackInfo fields. The title shows a placeholder
     * when empty, and the artist, album, year, shoutcast and description sections hide their
     * heading, line and text when their value is empty. For dialog 3, it starts the details task
     * for pendingItem. For dialog 0, it refreshes the analytics notice.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            if (showingTrackInfo && (trackInfoView != null))
            {
                // Update with the track info
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null)
                {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                    {
                        title.setText(trackInfoTitle);
                    }
                    else
                    {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Posting defers the scroll to a later pass of the UI thread, after
                            // the new description text is in the view.
                            scrollView.post(new ScrollToPositionTask(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            AudioItem track = pendingItem;
            if (track != null)
            {
                boolean isRemote = track.getType().isLiveStream();

                pendingItem = track;

                // The loader depends on the item: live streams use RemoteTrackInfoTask on the URI,
                // assets use ExtractMetadataTask on an asset file descriptor, and other items use
                // InfoLoadTask on the URI as a path. Each task is stored in pendingTask so
                // onDestroy can cancel it.
                if (isRemote)
                {
                    // Get the stream data
                    Radio41661TrackInfoCallback callback = new Radio41661TrackInfoCallback(this, track);
                    RemoteTrackInfoTask remoteLoader = new RemoteTrackInfoTask(callback);
                    pendingTask = remoteLoader;
                    remoteLoader.execute(track.getUri());
                }
                else
                {
                    TrackInfoMediaCallback callback = new TrackInfoMediaCallback(this, track);
                    // Get the file data
                    if (track.isAsset())
                    {
                        ExtractMetadataTask loader = new ExtractMetadataTask(callback);
                        pendingTask = loader;
                        // Set the data source to the asset
                        try
                        {
                            // Combine asset folder and filename
                            String filename = track.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Example: folder "music" and file "a.mp3" give "music/a.mp3"; a null
                            // or empty folder gives just "a.mp3".
                            String fullPath = ((folder == null) || ("".equals(folder))) ? filename : folder + "/" + filename;
                            loader.execute(getAssets().openFd(fullPath));
                        }
                        catch (IOException ex)
                        {
                            // When the asset cannot be opened, the pending state is cleared and
                            // the error task is posted, not run inline.
                            ex.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new TrackInfoErrorTask(this, track));
                            }
                        }
                    }
                    else
                    {
                        InfoLoadTask loader = new InfoLoadTask(callback);
                        pendingTask = loader;
                        String path = track.getUri();
                        loader.execute(path);
                    }
                }
            }
            else
            {
                // With no pending item, for example when the dialog is re-prepared after the item
                // was cleared, an error toast is posted and an analytics event is recorded.
                if (handler != null)
                {
                    handler.post(new TrackInfoErrorToast(this));
                }
                AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }

        }
        else if (id == 0)
        {
            AboutDialog.updateAnalyticsNotice(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists are re-checked on restart, using the status the manager saved.
        // EXPANDED runs a new expand and SAVED reloads the file with a one-day maximum age.
        if (playlistExpandable)
        {
            AdManager.onRestart();
            PlaylistStatus status = Radio41661_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(TimeUnit.DAYS.toMillis(1));
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, when the list applies it once and the field is cleared.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that this stop is for a configuration change; onPause clears the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The list state is stored under the same key that onRestoreInstanceState reads back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is saved only while it is open. onCreate reads it with a
        // default of 0.
        if (showingTrackInfo)
        {
            if (trackInfoView != null)
            {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null)
                {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressShowing);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService unless a bind is already done or in progress. It then registers the
     * three receivers, once each, since onStop clears them, and refreshes the now-playing display.
     * Registering on every start lets broadcasts missed while stopped be made up for by the
     * closing updateNowPlaying.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        AdManager.onStart(this); // Start tracking this activity

        ThemeHelper.updateActionBar(getSupportActionBar(), themeId);

        playerMode = PodcastPreferences.getPlaybackMode(this);

        if (!serviceBound && !serviceStarting)
        {
            // Connect to the service
            serviceStarting = true;
            // BIND_AUTO_CREATE creates the service if needed, and the START action is set on the
            // bind intent.
            Intent serviceIntent = new Intent("com.mivorio.dev315366.app300122.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            // Register to receive messages from the audio service
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio41661$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            // Register to receive messages from the ringtone service
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio41661$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            // Register to receive messages from the playlist manager
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio41661$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        updateNowPlaying();

        AnalyticsHelper.onActivityStart(this, "Radio");
    }

    /**
     * Undoes onStart in reverse. It saves an expandable playlist unless a save is already running,
     * cancels the cache sync, stops the progress ticks, unbinds, and unregisters all receivers. It
     * then clears the cached title view and seek bar so the next updateNowPlaying finds them
     * again.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable)
        {
            // Skipping while a save is running avoids starting a second write of the same file.
            if (!Radio41661_PlaylistManager.isSaving(this))
            {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Disconnect the service
        if (timeCurrentView != null)
            timeCurrentView.removeCallbacks(progressUpdater);

        // Unbinding also happens while a bind is still in progress, so a connection started by
        // onStart or playTrack is never left open.
        if (serviceBound || serviceStarting)
        {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceStarting = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();

        AdManager.onStop(this); // Stop tracking activity
        AnalyticsHelper.onActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService theAudioService = audioService;
    }
}
