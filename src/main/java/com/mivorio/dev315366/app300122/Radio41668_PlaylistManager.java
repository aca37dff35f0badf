/*
 * Processes playlist jobs sent as LOAD, EXPAND, SAVE and CANCEL intents, one after another on the
 * IntentService worker thread. LOAD reads a file into the static currentPlaylist if it is young
 * enough, EXPAND rebuilds that playlist with tracks from string-array resources and can then save
 * it, and SAVE writes it to a file. Each step records its status through setStatus in a volatile
 * field and in private SharedPreferences, where static helpers read it. A CANCEL is handled in
 * onStartCommand on the main thread, by raising a flag and cancelling the active store or builder.
 */
package com.mivorio.dev315366.app300122;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio41668_PlaylistManager extends IntentService {

    /**
     * Shared by all instances and kept after the service stops; a successful LOAD or EXPAND
     * replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Latest status in memory; broadcasts copy it into their STATUS extra and onDestroy tests it.
     */
    private volatile PlaylistStatus     status = PlaylistStatus.UNKNOWN;
    /**
     * Kept in a field so the main thread can cancel an expand that is running on the worker
     * thread.
     */
    private volatile PlaylistBuilder     expander;
    /**
     * Kept in a field so a cancel can set the state of a store that is reading or writing.
     */
    private volatile PlaylistStore     playlistFile;
    /**
     * Raised by CANCEL and never lowered, so each later LOAD or EXPAND job on this instance is
     * reported as cancelled.
     */
    private volatile boolean cancelled;

    public Radio41668_PlaylistManager()
    {
        // The name given here is used for the IntentService worker thread.
        super("Radio41668_PlaylistManager");
    }

    /**
     * The LOADED and EXPANDED broadcasts carry only a filename or an id, so receivers get the
     * playlist itself from here.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the header was read without cancel or failure and the file's
     * age is within maxAgeMs. Example: maxAgeMs 3600000 with a file stamped 30 minutes earlier
     * gives fileAgeMs 1800000, so the status is FRESH and the playlist is read.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMs)
    {
        Playlist playlist = null;
        // The store is published before loadHeader so a concurrent CANCEL can mark it.
        this.playlistFile = new PlaylistStore();
        if (this.playlistFile != null) {
            try {
                long when = System.currentTimeMillis();
                this.playlistFile.loadHeader(this, filename);
                // If the store reports cancelled or failed, no status is set here, so the status
                // stays as the caller left it and null is returned.
                if (!this.playlistFile.isCancelled() && !this.playlistFile.isFailed()) {
                    long fileAgeMs = when - this.playlistFile.timestamp;
                    // Zero or a negative maxAgeMs means any age is accepted; an age below zero is
                    // treated as stale.
                    if ((maxAgeMs <= 0) || ((fileAgeMs >= 0) && (fileAgeMs <= maxAgeMs))) {
                        playlist = this.playlistFile.readPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        this.setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // NOT_FOUND is caught before the general IOException case because
                // FileNotFoundException is a subclass of it.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN until setStatus has stored something; a stored name that matches no constant
     * makes Enum.valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager", MODE_PRIVATE);
        if ((preferences != null) && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Other code can set the playlist that a later SAVE or EXPAND will use.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        Radio41668_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * On success it sends PLAYLIST_SAVED with the filename and returns early. A null playlist, a
     * null or empty filename, or an IOException leads to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if ((playlist != null) && (filename != null) && (!"".equals(filename)))
        {
            // The SAVING status stops onDestroy from cancelling this write.
            this.setStatus(PlaylistStatus.SAVING);
            this.playlistFile = new PlaylistStore(playlist);
            if (this.playlistFile != null) {
                try {
                    this.playlistFile.save(this, filename);
                    this.setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
                    this.sendBroadcast(intent);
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
     * The field and the stored value always get the same status; commit is synchronous, so a later
     * getStatus already sees the new value.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Uses the current status field as the STATUS extra; null arguments are left out as extras.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.broadcast.ERROR");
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
     * True for EXPANDING as well as LOADING; isSaving likewise accepts EXPANDING.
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
     * A store still pending or running is cancelled unless the status is SAVING; an unfinished
     * expander is cancelled in every case.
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
     * Handles queued intents one at a time on the worker thread; each action sets its in-progress
     * status before doing any work.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.action.LOAD".equals(action))
            {
                this.setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms equals 24 hours.
                long maxAgeMs = intent.getLongExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMs);
                    // A cancel seen here overrides any playlist that was loaded, and
                    // CANCELLED_LOADING is broadcast instead.
                    if (this.cancelled || (this.playlistFile != null && this.playlistFile.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent intent1 = new Intent();
                            intent1.setAction("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast so receivers find the new playlist
                            // through getCurrentPlaylist.
                            Radio41668_PlaylistManager.currentPlaylist = playlist;
                            intent1.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
                            this.sendBroadcast(intent1);
                        }
                    } else {
                        // Sent whenever loadPlaylist returned null without a cancel; the STATUS
                        // extra carries whatever status was last set.
                        Intent intent1 = new Intent();
                        intent1.setAction("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent1.addCategory(Intent.CATEGORY_DEFAULT);
                        intent1.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS", this.status.name());
                        intent1.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
                        this.sendBroadcast(intent1);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.action.EXPAND".equals(action)) {
                // The playlist to expand is whatever is in the static field when this job starts.
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Radio41668_PlaylistManager.currentPlaylist;
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.getId();
                    // Every id falls back to 0 when its extra is absent; Resources.getStringArray
                    // throws NotFoundException for an id that does not exist.
                    int filesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
                    // Only an empty filename disables the save here; a null one reaches
                    // savePlaylist and fails as ERROR_SAVING.
                    boolean saveAfterExpanding = ! "".equals(filename) && intent.getBooleanExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL that arrived before this job began stops it here, before any
                    // builder is made.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.getId());
                        playlist = null;
                    } else if (playlist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            this.expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (this.expander != null) {
                                // The builder keeps the playlist's id, name, description, author,
                                // image URL and tracks, then adds tracks from the four resource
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
                    if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already broadcast when the cancel was seen before the build.
                    } else if ((this.expander != null) && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent intent1 = new Intent();
                            intent1.setAction("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            Radio41668_PlaylistManager.currentPlaylist = playlist;
                            intent1.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            this.sendBroadcast(intent1);
                        }
                        // The save runs in this same job, so the final status becomes SAVED or
                        // ERROR_SAVING rather than EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Any other case without a playlist, such as missing resources, is
                        // reported as ERROR_EXPANDING.
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
                else {
                    // Without a current playlist there is nothing to expand.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if ("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set here and again in savePlaylist, so onDestroy leaves the store
                // alone.
                this.setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
                savePlaylist(Radio41668_PlaylistManager.currentPlaylist, filename);
            } else if ("com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, which lets a CANCEL reach the running
     * job immediately.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if ((intent != null) && "com.mivorio.dev315366.app300122.Radio41668.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            this.cancelled = true;
            if (this.playlistFile != null) {
                this.playlistFile.state = TaskState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // Stopping the service triggers onDestroy, which cancels unfinished work as well; the
            // CANCEL intent is still passed to super, and onHandleIntent ignores that action.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
