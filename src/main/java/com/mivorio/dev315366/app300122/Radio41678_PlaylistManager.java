package com.mivorio.dev315366.app300122;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Loads a playlist from storage, expands it with tracks from resources and saves it back to
 * storage. Progress and results are reported with broadcasts.
 */
public class Radio41678_PlaylistManager extends IntentService {

    /**
     * The constant's name, not its ordinal, is the preferences key, so renaming STATUS changes
     * where the status is stored.
     */
    private enum PreferenceKey { STATUS }

    /**
     * Each manager class has its own preferences file, so one manager's status never overwrites
     * another's.
     */
    private static final String PREFERENCES_NAME = "com.mivorio.dev315366.app300122.Radio41678.PlaylistManager";

    /**
     * One day is 86,400,000 ms, used when the LOAD intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISEC = TimeUnit.DAYS.toMillis(1);

    // Used to store, reload and process the contents of a saved playlist.
    // Needs to be volatile so that if it is being used it can be stopped if the service is
    // destroyed.
    private volatile PlaylistStore playlistStore;

    // Expands a playlist.
    // Needs to be volatile so that if it is being used it can be stopped if the service is
    // destroyed.
    private volatile PlaylistBuilder expander;

    // When true indicates that expansion is to be stopped.
    // Needs to be volatile so that it is set properly
    // in onStartCommand and read properly in onHandleIntent.
    private volatile boolean cancelled;

    // This manager's thread status.
    // Needs to be volatile so that in a multi-thread environment reads of the current status
    // always return the most recent value.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The current playlist, shared by all instances of this class.
     * Null indicates there is not currently a playlist loaded.
     */
    private static Playlist currentPlaylist;

    /**
     * Gets the current playlist.
     * @return null if there is no current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * The name given to IntentService names its worker thread, and all requests run on that one
     * thread, one at a time.
     */
    public Radio41678_PlaylistManager() {
        super(Radio41678_PlaylistManager.class.getSimpleName());
    }

    /**
     * Loads a playlist from storage.
     * @param filePath The path to the file where the playlist is stored.
     * @param maxAgeMillis The maximum age, in milli-seconds, of the stored playlist before it is
     *                     considered stale. Zero or less disables the check.
     * @return Null if the playlist could not be loaded, otherwise the loaded playlist.
     */
    private Playlist loadPlaylist(String filePath, long maxAgeMillis) {
        Playlist loadedPlaylist = null;

        // The new store replaces the field before work starts, so a cancel from onStartCommand or
        // onDestroy reaches the store actually in use.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The clock is read before the slow header load, so the age is measured from when
                // the request started, not from when reading ended.
                long currentTimeMilli = System.currentTimeMillis();

                // load details of the playlist from storage but don't get the play list contents
                playlistStore.loadHeader(Radio41678_PlaylistManager.this, filePath);

                // the previous call can take a long time to execute, things may have changed
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {

                    // For example, timestamp 1,000 and now 86,401,500 give 86,400,500 ms, which
                    // exceeds the default 86,400,000 and marks the playlist STALE.
                    long elapsedSinceCreatedMilli = currentTimeMilli - playlistStore.timestamp;
                    // A negative age means the stored timestamp is later than now, and it is
                    // treated as stale too. With maxAgeMillis of 0 or less any age is accepted.
                    if (maxAgeMillis > 0 &&
                            (elapsedSinceCreatedMilli < 0 || elapsedSinceCreatedMilli > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);

                    } else {

                        // load the playlist  from storage
                        loadedPlaylist = playlistStore.readPlaylist(Radio41678_PlaylistManager.this);
                        // Only this branch returns a playlist; the STALE, cancelled, failed and
                        // exception paths all return null.
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!playlistStore.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }


            } catch (FileNotFoundException fnfx) {
                // FileNotFoundException extends IOException, so this catch has to stay ahead of
                // the general one.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException ioex) {

                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    /**
     * Reads the current status from shared preferences.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Returned when the preferences hold no status yet, before any request has set one.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences pfs = contextWrapper.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pfs != null) {
            String statusName = PreferenceKey.STATUS.name();
            if (pfs.contains(statusName)) {
                // The stored text must be the name of a PlaylistStatus constant, because
                // Enum.valueOf throws IllegalArgumentException for any other name.
                status = PlaylistStatus.valueOf(pfs.getString(statusName, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Sets the current playlist.
     *
     * @param playlist The new current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves a playlist to storage.
     * @param playlist The playlist to be saved.
     */
    private void savePlaylist(Playlist playlist, String sFilename) {
        // A null playlist and a null or empty file name are reported as ERROR_SAVING with an error
        // broadcast rather than thrown.
        if (playlist == null || sFilename == null || "".equals(sFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(sFilename, null);

        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field lets a CANCEL request reach this save's store; onDestroy leaves
            // it alone while status is SAVING.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(Radio41678_PlaylistManager.this, sFilename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", sFilename);
                    sendBroadcast(broadcastIntent);

                } catch (IOException iox) {
                    iox.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(sFilename, null);
                }
            }
        }
    }

    /**
     * Sets the current status.
     * The status is also written in to shared preferences so that it can be read with
     * {@link #readStatus(ContextWrapper)}.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError reads it, so callers must set the status
        // before broadcasting an error.
        this.status = status;

        SharedPreferences pfs =
                getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pfs != null) {
            SharedPreferences.Editor editor = pfs.edit();
            if (editor != null) {
                editor.putString(PreferenceKey.STATUS.name(), status.name());
                // commit writes synchronously, so a readStatus call from another component right
                // afterwards sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Creates and sends a broadcast error intent.
     * @param sFilePath The file path to be included in the intent.
     *                  If null it is not included in the intent.
     * @param expandingPlaylistId The playlist id to be included in the intent.
     *                  If null it is not included in the intent.
     */
    private void broadcastError(String sFilePath, String expandingPlaylistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status set last, so the receiver can tell which step failed.
        broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS", status.name());
        if (sFilePath != null) {
            broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", sFilePath);
        }
        if (expandingPlaylistId != null) {
            broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID", expandingPlaylistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Returns true if the manager is currently expanding a playlist.
     * @param context Context used to retrieve app state.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus storedStatus = readStatus(context);
        return storedStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the manager is currently loading or expanding a playlist.
     * @param context Context used to retrieve app state.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus storedStatus = readStatus(context);
        return (storedStatus == PlaylistStatus.LOADING ||
                storedStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the manager is currently saving or expanding a playlist.
     * @param context Context used to retrieve app state.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus storedStatus = readStatus(context);
        return (storedStatus == PlaylistStatus.SAVING ||
                storedStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // Don't cancel a playlist save.
        if (status != PlaylistStatus.SAVING) {
            // Cancel any work the playlist store still has in progress.
            if (playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }

        // Cancel any expansion in progress.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles the load, expand and save requests on the worker thread.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Action names include this class's name but extra keys do not, so the same extras
            // apply to every manager class.
            if ("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String sFilePath = intent.getStringExtra(
                        "com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
                // A missing extra falls back to one day, while sending 0 or a negative value turns
                // the age check off.
                long maxAgeMilli = intent.getLongExtra(
                        "com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DEFAULT_MAX_AGE_MILLISEC);

                if (sFilePath != null && !"".equals(sFilePath)) {
                    // This blocks the worker thread, and a CANCEL arriving meanwhile sets the
                    // flags checked below from the main thread.
                    Playlist loadedPlaylist = loadPlaylist(sFilePath, maxAgeMilli);

                    // while the previous call can take a long time it can also return with the
                    // following set to true
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
                            (expander != null && expander.isCancelled()) ) {
                        // Nothing here clears cancelled, so once a CANCEL has arrived every later
                        // LOAD on this instance ends here. An expander cancelled during an earlier
                        // request also leads here.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(sFilePath, null);

                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast is sent, so a
                            // receiver calling getCurrentPlaylist sees the new one.
                            currentPlaylist = loadedPlaylist;
                            broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", sFilePath);
                            sendBroadcast(broadcastIntent);
                        }

                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This is the status loadPlaylist left behind, such as STALE or NOT_FOUND.
                        broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", sFilePath);
                        sendBroadcast(broadcastIntent);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(sFilePath, null);
                }

            } else if ("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Read once into a local so that a setCurrentPlaylist call during expansion cannot
                // switch playlists halfway.
                Playlist current = currentPlaylist;
                Playlist expanded = null;

                if (current != null) {
                    // Each of these ids must name a string-array resource; a missing extra yields
                    // 0.
                    int iInputFilesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", 0);
                    int iInputNamesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int iInputDescriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int iInputTrackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String sOutputFilePath = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
    
                    // Because "".equals(null) is false, a missing file name still enables saving,
                    // and savePlaylist then reports ERROR_SAVING.
                    boolean bSave = !"".equals(sOutputFilePath) && intent.getBooleanExtra(
                            "com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
    
                    // Taken before the expansion so that the error broadcasts below can name the
                    // playlist even when nothing is built.
                    String currentPlaylistId = current.getId();

                    // cancellation may have been requested in the meantime
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
    
                    } else if (current != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Assigned to the field before building, so onStartCommand or
                            // onDestroy can cancel this build while it runs.
                            expander = new PlaylistBuilder(current.getId(), current.getName());
                            if (expander != null) {
                                String[] inputFilesArray = res.getStringArray(iInputFilesResId);
                                String[] inputTitlesArray = res.getStringArray(iInputNamesResId);
                                String[] inputDescArray = res.getStringArray(iInputDescriptionsResId);
                                String[] inputTypesArray = res.getStringArray(iInputTrackTypesResId);
    
                                // The new playlist starts from the current one's id, name,
                                // description, author, image and tracks, and the resource arrays
                                // are added to it.
                                expanded = expander
                                        .setDescription(current.getDescription()).with(current.getAuthor())
                                        .with(current.getImageUrl()).with(current.getTracks())
                                        .addTracks(inputFilesArray, inputTitlesArray,
                                                inputDescArray, inputTypesArray).build();
                            }
                        }
                    }
    
                    // while the previous call can take a long time it can also return with the
                    // following set to true
                    if (expander != null && expander.isCancelled()) {
                        // Checked before expanded, so a build cancelled midway is reported as
                        // cancelled even if build returned a playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
    
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
    
                        if (expanded != null) {

                            // Notify listeners that the playlist was expanded.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers see the expanded playlist.
                            currentPlaylist = expanded;
                            broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            sendBroadcast(broadcastIntent);
                        }
    
                        // Cancelled or failed expansions never save, and the EXPANDED broadcast
                        // goes out before any save result.
                        if (bSave) {
                            // saving only follows a successful expansion
                            savePlaylist(expanded, sOutputFilePath);
                        }
    
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.action.SAVE".equals(action)) {
                // Marks the manager busy for isSavingOrExpanding before savePlaylist checks its
                // arguments.
                setStatus(PlaylistStatus.SAVING);
                String sFilePath = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, sFilePath);

            } else if ("com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Handles a cancel request as soon as it arrives, before queued intents are processed.
     * @param intent The intent used to start this service.
     * @param flags Information about the start request.
     * @param startId Unique integer representing the request.
     * @return Value indicating how the system should respond to terminating the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null &&
                "com.mivorio.dev315366.app300122.Radio41678.PlaylistManager.action.CANCEL".equals(intent.getAction())) {

            // This runs on the main thread before the intent is queued, so it takes effect while
            // an earlier request is still running on the worker thread.
            cancelled = true;

            // Cancel any work the playlist store has in progress.
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // The CANCEL intent is still passed on below and queued, and onHandleIntent then
            // ignores it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
