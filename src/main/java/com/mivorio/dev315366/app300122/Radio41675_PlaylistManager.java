package com.mivorio.dev315366.app300122;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages loading, expanding, and saving playlists. The current status is also kept in SharedPreferences so that
 * other components can query it.
 */
public class Radio41675_PlaylistManager extends IntentService {
    /**
     * Static, so the playlist survives each service instance and is shared by every caller in this
     * process. It is replaced only by a successful load or expansion, or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    private volatile PlaylistStore playlistFile;
    private volatile PlaylistBuilder expander;

    /**
     * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
     * them on the worker thread. Nothing here resets cancelled, so after a CANCEL every later LOAD
     * or EXPAND on this instance takes the cancelled branch.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    public Radio41675_PlaylistManager() {
        super("Radio41675_PlaylistManager");
    }

    /**
     * Return the current playlist held by the PlaylistManager.
     * @return The current playlist, or null if none has been set
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Load an existing playlist from the given file.
     * Does not set the current playlist.
     * Sets status PlaylistStatus.FRESH if it was loaded, PlaylistStatus.STALE if the file was too old.
     * @param filename The path to the playlist file to load
     * @param maxAge The maximum number of millisecs to consider an existing playlist file's age
     * @return The loaded Playlist, or null if an error occurred, the file did not exist, or it was too old
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        playlistFile = new PlaylistStore();
        if(playlistFile == null) return null;

        // FileNotFoundException extends IOException, so its catch has to precede the general one
        // or missing files would report ERROR_LOADING.
        try {
            // Taken before loading starts, so a slow load does not add to the measured age.
            long now = System.currentTimeMillis();

            playlistFile.loadHeader(this, filename);

            // When PlaylistFile reports cancellation or failure, no status is set here. It remains
            // LOADING and null is returned.
            if(!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                long delta = now - playlistFile.timestamp;
                // Age checking is skipped when maxAge is 0 or negative. A future timestamp gives a
                // negative delta and is treated as stale. Example: with maxAge 86400000 ms (24
                // hours), a file saved 25 hours earlier has delta 90000000, which exceeds maxAge,
                // so STALE is set and no playlist is returned.
                if (maxAge > 0 && (delta < 0 || delta > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = playlistFile.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
        } catch (FileNotFoundException fex) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Reads the status of the PlaylistManager service from SharedPreferences
     * @param context The calling context
     * @return The status, or PlaylistStatus.UNKNOWN if there's none in shared prefs that we can retrieve
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The preferences name and "STATUS" key must stay identical to those in setStatus.
        // Otherwise this always returns UNKNOWN.
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager",
                Context.MODE_PRIVATE);

        if(sharedPrefs != null && sharedPrefs.contains("STATUS")) {
            // If the stored string names no PlaylistStatus constant, valueOf throws
            // IllegalArgumentException.
            status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Updates the runtime playlist by setting the output of another playlist loader
     * @param list The playlist to set
     */
    static void setCurrentPlaylist(Playlist list) {
        currentPlaylist = list;
    }

    /**
     * Saves the given playlist to the given file
     * @param playlist The Playlist to save
     * @param filename The name of the file to save the playlist to
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, or a null or empty filename, goes straight to the ERROR_SAVING
        // broadcast. Only a finished save returns before it.
        if(playlist != null && filename != null && !"".equals(filename)) {
            // With SAVING set, onDestroy will not mark this PlaylistFile cancelled during the
            // write.
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStore(playlist);
            if(playlistFile == null) return;
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                return;
            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Saves the current status of the PlaylistStatus to SharedPreferences as well as setting a volatile status value
     * @param newstatus The new status to set
     */
    private void setStatus(PlaylistStatus newstatus) {
        // Order matters: broadcastError reads this field, so setStatus must run before
        // broadcastError.
        status = newstatus;

        SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager",
                Context.MODE_PRIVATE);

        if(sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newstatus.name());
                // commit is synchronous, so readStatus in other components sees the value as soon
                // as this returns.
                editor.commit();
            }
        }
    }

    /**
     * Sends a standardized error broadcast with useful info so receivers can tell what we were doing when the error occurred
     * @param filename The name of the file about which the error occurred. Can be null.
     * @param playlistId The ID of the playlist about which the error occurred. Can be null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS", status.name());

        if(filename != null) {
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
        }

        if(playlistId != null) {
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(intent);
    }

    /**
     * Checks the status stored in SharedPreferences to see if we're potentially expanding a playlist now
     * @param context The calling context
     * @return true if the PlaylistManager instance's status is PlaylistStatus.EXPANDING, false otherwise
     */
    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks the status stored in SharedPreferences to see if we're potentially loading or expanding a playlist now
     * @param context The calling context
     * @return true if the PlaylistManager instance's status is PlaylistStatus.LOADING or PlaylistStatus.EXPANDING
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks the status stored in SharedPreferences to see if we're potentially saving or expanding a playlist now
     * @param context The calling context
     * @return true if the PlaylistManager instance's status is PlaylistStatus.SAVING or PlaylistStatus.EXPANDING
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Service teardown: cancels a still-running PlaylistFile operation unless a save is underway,
     * and cancels any still-running PlaylistExpander.
     */
    @Override
    public void onDestroy() {
        // A running save is left alone. Any other active or pending file operation is flagged
        // cancelled.
        if(status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
            playlistFile.state = TaskState.CANCELLED;
        }

        if(expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles the Intent actions for controlling playlist loading, expansion, and saving.
     *
     * @param intent A prepared Intent from the client
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
                // The limit defaults to 86400000 ms, or 24 hours, if the intent has no such extra.
                final long maxAge = intent.getLongExtra(
                        "com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L
                );

                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAge);

                // A CANCEL received by onStartCommand during loading is detected here. Its status
                // replaces the one loadPlaylist set, and the loaded playlist is dropped.
                if(!cancelled && (playlistFile == null || !playlistFile.isCancelled()) &&
                        (expander == null || !expander.isCancelled())
                        )
                {
                    if(playlist != null) {
                        if(playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful load that was not cancelled changes the current
                            // playlist.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        // Receivers read the reason from STATUS: STALE, NOT_FOUND, ERROR_LOADING,
                        // or LOADING when PlaylistFile itself failed or was cancelled.
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            } else {
                if ("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.action.EXPAND".equals(action)) {
                    setStatus(PlaylistStatus.EXPANDING);

                    // Expansion starts from the current playlist, so it must first be set by LOAD
                    // or setCurrentPlaylist. Without it, ERROR_EXPANDING is broadcast.
                    Playlist playlist = currentPlaylist;
                    String playlistId = null;

                    if(playlist != null) {
                        playlistId = playlist.getId();
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    // Each of the four resource IDs is required. 0, the default, is not a valid
                    // resource ID, so getStringArray throws Resources.NotFoundException.
                    final int filesArrayId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesArrayId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsArrayId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int typesArrayId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String saveFilename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
                    // Saving needs SAVE_AFTER_EXPANDING set to true and a filename that is not
                    // empty. A null filename passes this check, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean save = (!"".equals(saveFilename) && intent.getBooleanExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    } else {
                        if (playlist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The rebuilt playlist keeps id and name, carries over
                                // description, category, image URL and current tracks, and adds
                                // the resource-array tracks after them.
                                expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                                if (expander != null) {
                                    String[] filesArray = res.getStringArray(filesArrayId);
                                    String[] titlesArray = res.getStringArray(titlesArrayId);
                                    String[] descsArray = res.getStringArray(descriptionsArrayId);
                                    String[] typesArray = res.getStringArray(typesArrayId);

                                    playlist = expander.setDescription(playlist.getDescription())
                                            .with(playlist.getAuthor())
                                            .with(playlist.getImageUrl())
                                            .with(playlist.getTracks())
                                            .addTracks(filesArray, titlesArray, descsArray, typesArray)
                                            .build();
                                } else {
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        }
                    }

                    // If the expander was cancelled while building, its output is ignored even
                    // when build returned a playlist.
                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            // EXPANDED is set and announced before saving, so when a save follows,
                            // the last status is SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);

                            if(playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                broadcast.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(broadcast);
                            }

                            if (save) {
                                savePlaylist(playlist, saveFilename);
                            }
                        } else if (!cancelled) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    if ("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.action.SAVE".equals(action)) {
                        // Lets isSavingOrExpanding report busy before savePlaylist validates the
                        // playlist and filename.
                        setStatus(PlaylistStatus.SAVING);

                        Playlist playlist = currentPlaylist;
                        final String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
                        savePlaylist(playlist, filename);
                    } else if ("com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.action.CANCEL".equals(action)) {
                        // cancelling is handled in onStartCommand
                    }
                }
            }
        }
    }

    /**
     * Allows the cancelling of loading, expanding, or saving the playlist by flagging the service as cancelled
     * and asking the running PlaylistFile and PlaylistExpander to stop.
     *
     * @param intent The Intent supplied to startService
     * @param flags Additional data about this start request
     * @param startId A unique integer representing this start request
     * @return The restart flag as returned by the superclass
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.mivorio.dev315366.app300122.Radio41675.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;

            if(playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }

            if(expander != null) {
                expander.cancel();
            }

            // Stopping the service results in onDestroy, which cancels whatever file or expander
            // work remains.
            this.stopSelf();
        }

        // The superclass still enqueues the CANCEL intent, and onHandleIntent later ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
