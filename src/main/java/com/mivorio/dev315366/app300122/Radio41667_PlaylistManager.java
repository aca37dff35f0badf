/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * chosen by the LOAD, EXPAND, SAVE and CANCEL actions. A loaded or expanded playlist is kept in
 * the static currentPlaylist, which SAVE and a later EXPAND read, and each outcome is announced by
 * a broadcast. Every status change goes through setStatus, which keeps it in a field and commits
 * it to private SharedPreferences, so the static getStatus and isLoading/isSaving/isExpanding
 * checks can read it from any context. CANCEL is caught in onStartCommand on the main thread,
 * which sets a flag and cancels whichever store or builder is in use.
 */
package com.mivorio.dev315366.app300122;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio41667_PlaylistManager extends IntentService {

    /**
     * Static, so every instance of this service shares it and it survives the service stopping;
     * LOAD and EXPAND replace it, while SAVE and EXPAND read it.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status passed to setStatus; onDestroy and the broadcasts read it,
     * so a failing status must be set before broadcastError runs.
     */
    private volatile PlaylistStatus     status = PlaylistStatus.UNKNOWN;
    /**
     * Builder of the running or last EXPAND job, held in a field so onStartCommand and onDestroy
     * can cancel it from another thread.
     */
    private volatile PlaylistBuilder     expander;
    /**
     * Store of the running or last load or save, held so a cancel can mark its state CANCELLED
     * while it works.
     */
    private volatile PlaylistStore     playlistFile;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared, so LOAD and EXPAND jobs that this
     * instance handles afterwards end as cancelled.
     */
    private volatile boolean cancelled;

    public Radio41667_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Radio41667_PlaylistManager");
    }

    /**
     * Receivers of PLAYLIST_LOADED or PLAYLIST_EXPANDED call this, because those broadcasts carry
     * only a filename or an id, not the playlist.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Reads the header first and reads the whole playlist only when the file is young enough,
     * otherwise returning null; the status set here is what the LOAD branch reports when nothing
     * is returned. Example: with maxAgeMs 86400000 and a file stamped 25 hours before the read,
     * fileAgeMs is 90000000, so the status is STALE and the result is null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMs)
    {
        Playlist playlist = null;
        // Stored in the field before loadHeader starts, so a CANCEL that arrives during the read
        // can set this store's state to CANCELLED.
        this.playlistFile = new PlaylistStore();
        if (this.playlistFile != null) {
            try {
                long when = System.currentTimeMillis();
                this.playlistFile.loadHeader(this, filename);
                // On a cancel the status is left as LOADING, and a reported error sets
                // ERROR_LOADING. Either way null is returned.
                if (!this.playlistFile.isCancelled() && !this.playlistFile.isFailed()) {
                    long fileAgeMs = when - this.playlistFile.timestamp;
                    // A maxAgeMs of zero or less turns the age check off; a negative age, meaning
                    // a timestamp later than the read, counts as stale.
                    if ((maxAgeMs <= 0) || ((fileAgeMs >= 0) && (fileAgeMs <= maxAgeMs))) {
                        playlist = this.playlistFile.readPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        this.setStatus(PlaylistStatus.STALE);
                    }
                } else if (!this.playlistFile.isCancelled()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Any I/O failure other than a missing file is logged and becomes ERROR_LOADING
                // with a null result.
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when no status was ever stored; Enum.valueOf throws IllegalArgumentException
     * if the stored text names no PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager", MODE_PRIVATE);
        if ((preferences != null) && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Lets other code supply the playlist that a following EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        Radio41667_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Writes the playlist and broadcasts PLAYLIST_SAVED with the filename. A null playlist, a null
     * or empty filename, or an IOException all fall through to ERROR_SAVING and an error broadcast
     * that carries the filename.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if ((playlist != null) && (filename != null) && (!"".equals(filename)))
        {
            // While the status is SAVING, onDestroy leaves the store alone, so the write is not
            // cut short.
            this.setStatus(PlaylistStatus.SAVING);
            this.playlistFile = new PlaylistStore(playlist);
            if (this.playlistFile != null) {
                try {
                    this.playlistFile.save(this, filename);
                    this.setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
                    this.sendBroadcast(intent);
                    // This return keeps a successful save out of the error steps below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    /**
     * commit writes on the calling thread before returning, so the value is already stored when a
     * broadcast sent after this call reaches a receiver that calls getStatus.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, and a null filename or id is left out of the
     * intent.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here, and isSaving below counts it as saving too.
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The IntentService calls stopSelf() when it has no more work to do so no need to do it here.
    }

    /**
     * An unfinished store is cancelled only when no save is in progress, while an unfinished
     * expander is always cancelled.
     */
    @Override
    public void onDestroy()
    {
        if (this.status != PlaylistStatus.SAVING) {
            if ((this.playlistFile != null) && (this.playlistFile.isPending() || this.playlistFile.isRunning())) {
                this.playlistFile.state = TaskState.CANCELLED;
            }
        }
        if ((this.expander != null) && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order; each action sets its
     * in-progress status first, so the static checks report it while the job runs.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.action.LOAD".equals(action))
            {
                this.setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
                // A missing extra gives 86400000 ms, which is 24 hours.
                long maxAgeMs = intent.getLongExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMs);
                    // Cancellation takes precedence over any result: after a CANCEL, or when the
                    // store was cancelled, the loaded playlist is dropped and CANCELLED_LOADING is
                    // reported.
                    if (this.cancelled || (this.playlistFile != null && this.playlistFile.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent intent1 = new Intent();
                            intent1.setAction("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static field is set before sending, so a receiver can fetch the
                            // playlist with getCurrentPlaylist.
                            Radio41667_PlaylistManager.currentPlaylist = playlist;
                            intent1.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
                            this.sendBroadcast(intent1);
                        }
                    } else {
                        // Reached when loadPlaylist returned null, for example for a STALE or
                        // missing file; the STATUS extra tells receivers which.
                        Intent intent1 = new Intent();
                        intent1.setAction("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent1.addCategory(Intent.CATEGORY_DEFAULT);
                        intent1.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS", this.status.name());
                        intent1.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
                        this.sendBroadcast(intent1);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.action.EXPAND".equals(action)) {
                // Rebuilds the current static playlist with extra tracks taken from four
                // string-array resources whose ids come in the intent.
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Radio41667_PlaylistManager.currentPlaylist;
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.getId();
                    // Each id defaults to 0 when its extra is missing, and
                    // Resources.getStringArray throws NotFoundException for an id that does not
                    // exist.
                    int filesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
                    // A null filename still passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = ! "".equals(filename) && intent.getBooleanExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL received before this job began ends it here, without building.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.getId());
                        playlist = null;
                    } else if (playlist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            this.expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (this.expander != null) {
                                // The new builder takes over the description, author, image URL
                                // and existing tracks, then adds tracks from the four resource
                                // arrays.
                                playlist = this.expander
                                        .setDescription(playlist.getDescription())
                                        .with(playlist.getAuthor())
                                        .with(playlist.getImageUrl())
                                        .with(playlist.getTracks())
                                        .addTracks(resources.getStringArray(filesResId),
                                                resources.getStringArray(titlesResId),
                                                resources.getStringArray(descriptionsResId),
                                                resources.getStringArray(trackTypesResId))
                                        .build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    // onStartCommand may cancel the builder during build, so its state is checked
                    // before the result is used.
                    if ((this.expander != null) && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent intent1 = new Intent();
                            intent1.setAction("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            Radio41667_PlaylistManager.currentPlaylist = playlist;
                            intent1.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            this.sendBroadcast(intent1);
                        }
                        // The save runs in the same job, so the status moves on from EXPANDED to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (!this.cancelled) {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
                else {
                    // There is no current playlist to expand, so the error broadcast carries
                    // neither a filename nor an id.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if ("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set here and again inside savePlaylist; it keeps onDestroy from
                // cancelling the store.
                this.setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
                savePlaylist(Radio41667_PlaylistManager.currentPlaylist, filename);
            } else if ("com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before the intent is queued, so a CANCEL
     * reaches the job that is running now instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if ((intent != null) && "com.mivorio.dev315366.app300122.Radio41667.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            this.cancelled = true;
            if (this.playlistFile != null) {
                this.playlistFile.state = TaskState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // Stopping the service leads to onDestroy, which also cancels unfinished work; super
            // still receives the CANCEL intent, and onHandleIntent does nothing for that action.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
