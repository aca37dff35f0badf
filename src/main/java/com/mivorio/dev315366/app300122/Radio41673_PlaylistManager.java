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
public class Radio41673_PlaylistManager extends IntentService {
    /**
     * Static, so the playlist outlives each service instance and is shared by every caller in the
     * process. Only a successful load or expansion, or setCurrentPlaylist, replaces it.
     */
    private static Playlist currentPlaylist;

    private volatile PlaylistStore playlistFile;
    private volatile PlaylistBuilder expander;

    /**
     * Volatile because onStartCommand sets these on the main thread while onHandleIntent reads
     * them on the IntentService worker thread. Nothing in this class clears cancelled, so once it
     * is set, every later LOAD or EXPAND this instance handles takes its cancelled path.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    public Radio41673_PlaylistManager() {
        super("Radio41673_PlaylistManager");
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

        // FileNotFoundException is a subclass of IOException, so its catch must come first to
        // report NOT_FOUND rather than ERROR_LOADING.
        try {
            // Captured before the load, so the file's age is measured against when loading
            // started, not when it finished.
            long now = System.currentTimeMillis();

            playlistFile.loadHeader(this, filename);

            // A cancelled or failed load sets no status here, so the status stays LOADING and null
            // is returned.
            if(!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                long delta = now - playlistFile.timestamp;
                // A maxAge of 0 or less disables the age check. A timestamp in the future, which
                // gives a negative delta, counts as stale. Example: with the default 86400000 ms
                // (24 hours), a file written 25 hours ago gives delta 90000000, which exceeds
                // maxAge, so STALE is set and null is returned.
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

        // This preferences name and the "STATUS" key must match those written by setStatus, or
        // readers will only ever see UNKNOWN.
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager",
                Context.MODE_PRIVATE);

        if(sharedPrefs != null && sharedPrefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException for a stored string that is not a
            // PlaylistStatus constant name.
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
        // A null playlist, a null filename or an empty filename skips the save and falls through
        // to the ERROR_SAVING broadcast. Only a completed save returns early.
        if(playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set before writing so that onDestroy leaves this PlaylistFile running
            // mid-save.
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStore(playlist);
            if(playlistFile == null) return;
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
        // The field is set first because broadcastError reads it. Call setStatus before
        // broadcastError so the error carries the right status.
        status = newstatus;

        SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager",
                Context.MODE_PRIVATE);

        if(sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newstatus.name());
                // commit writes synchronously, so once it returns, other components calling
                // readStatus see the new value.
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
        intent.setAction("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.broadcast.ERROR");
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
        // A save in progress is left to finish. Any other running or pending file operation is
        // marked cancelled.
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

            if ("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
                // When the extra is absent, the limit is 86400000 ms, which is 24 hours.
                final long maxAge = intent.getLongExtra(
                        "com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L
                );

                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAge);

                // This catches a CANCEL that arrived through onStartCommand while loading. The
                // cancel overrides whatever status loadPlaylist set, and the loaded playlist is
                // discarded.
                if(!cancelled && (playlistFile == null || !playlistFile.isCancelled()) &&
                        (expander == null || !expander.isCancelled())
                        )
                {
                    if(playlist != null) {
                        if(playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced only by a successful load that was
                            // not cancelled.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        // The STATUS extra gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or
                        // LOADING if PlaylistFile reported failure or cancellation.
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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
                if ("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.action.EXPAND".equals(action)) {
                    setStatus(PlaylistStatus.EXPANDING);

                    // Expansion works on the current playlist, so a LOAD or setCurrentPlaylist
                    // must come first. Otherwise ERROR_EXPANDING is broadcast.
                    Playlist playlist = currentPlaylist;
                    String playlistId = null;

                    if(playlist != null) {
                        playlistId = playlist.getId();
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    // All four string-array resource IDs must be supplied. The default 0 is not a
                    // valid resource ID, and getStringArray throws Resources.NotFoundException for
                    // it.
                    final int filesArrayId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesArrayId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsArrayId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int typesArrayId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String saveFilename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
                    // A save happens only when SAVE_AFTER_EXPANDING is true and the filename is
                    // not empty. A missing filename still reaches savePlaylist, which reports
                    // ERROR_SAVING.
                    boolean save = (!"".equals(saveFilename) && intent.getBooleanExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    } else {
                        if (playlist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The new playlist keeps the original id and name, copies
                                // description, author, image URL and existing tracks, then
                                // appends the tracks from the resource arrays.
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

                    // A cancel that arrives while the expander is building discards the result,
                    // even if build returned a playlist.
                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            // EXPANDED is set and broadcast before any save, so with saving
                            // enabled the final status is SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);

                            if(playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                broadcast.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(broadcast);
                            }

                            if (save) {
                                savePlaylist(playlist, saveFilename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    if ("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.action.SAVE".equals(action)) {
                        // Marks the service busy for isSavingOrExpanding callers before
                        // savePlaylist checks its inputs.
                        setStatus(PlaylistStatus.SAVING);

                        Playlist playlist = currentPlaylist;
                        final String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
                        savePlaylist(playlist, filename);
                    } else if ("com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.action.CANCEL".equals(action)) {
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
        if (intent != null && "com.mivorio.dev315366.app300122.Radio41673.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;

            if(playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }

            if(expander != null) {
                expander.cancel();
            }

            // Stopping the service leads to onDestroy, which cancels any remaining file and
            // expander work.
            this.stopSelf();
        }

        // The superclass still queues the CANCEL intent, so onHandleIntent later receives it and
        // does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
