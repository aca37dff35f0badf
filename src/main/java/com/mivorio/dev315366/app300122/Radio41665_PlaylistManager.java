/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued Intent
 * at a time, chosen by the Intent's action string. Each job writes its progress into a private
 * SharedPreferences status so the static query methods can read it from any Context. Each job then
 * reports its outcome as a broadcast whose action names the result and whose extras carry the file
 * name, playlist id or status name. Loaded and expanded playlists are published through a static
 * field read by getCurrentPlaylist. A CANCEL action is caught in onStartCommand on the main
 * thread, which flags the running store or builder and stops the service.
 */
package com.mivorio.dev315366.app300122;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * Load a Playlist file into a Playlist object.
 *
 * Because the loading may take some time, it is done asynchronously.
 * When the loading has completed, a broadcast is sent to the parent <code>Activity</code>.
 * If the loading cannot be completed, a broadcast carrying the status is sent instead;
 * the status can also be read via {@link #readStatus(android.content.ContextWrapper)}.
 *
 * Savings and expansions are also done asynchronously.
 * The current status can be queried using static methods.
 */

public class Radio41665_PlaylistManager extends IntentService {

    /**
     * Prefix for every action, broadcast and preference-file name, so the intents and stored
     * status of this service stay apart from those built on another prefix.
     */
    private static final String RADIO_ID = "com.mivorio.dev315366.app300122.Radio41665.PlaylistManager";
    private static final String ACTION_LOAD = RADIO_ID + ".action.LOAD";
    private static final String ACTION_EXPAND = RADIO_ID + ".action.EXPAND";
    private static final String ACTION_SAVE = RADIO_ID + ".action.SAVE";
    /**
     * Acted on only in onStartCommand; when onHandleIntent receives it, nothing happens.
     */
    private static final String ACTION_CANCEL = RADIO_ID + ".action.CANCEL";

    /**
     * Sent for cancellations and failures of all three jobs; receivers tell them apart by the
     * status name in EXTRA_STATUS and by whether EXTRA_FILENAME or EXTRA_PLAYLIST_ID is present.
     */
    private static final String BROADCAST_ERROR = RADIO_ID + ".broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = RADIO_ID + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = RADIO_ID + ".broadcast.PLAYLIST_EXPANDED";
    /**
     * Sent when a load was not cancelled but produced no playlist; EXTRA_STATUS then carries the
     * reason, such as STALE or NOT_FOUND.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = RADIO_ID + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = RADIO_ID + ".broadcast.PLAYLIST_SAVED";

    /**
     * Extra keys are public so that callers and receivers can use them, while the action strings
     * stay private to this class.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS";
    /**
     * These four extras each name a string-array resource; a missing extra reads as 0, and that
     * value is passed unchanged to getStringArray.
     */
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Preferences file name; the status is stored in it under SHP_STATUS as the enum constant's
     * name.
     */
    private static final String SHP = RADIO_ID;
    private static final String SHP_STATUS = "STATUS";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int; used when a LOAD intent carries
     * no max-age extra.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = (24 * 60 * 60 * 1000);      // 1 day

    /**
     * Static, so it outlives this service instance and is shared with every caller of the static
     * getter and setter; successful LOAD and EXPAND jobs write it, and EXPAND and SAVE read it as
     * their input.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent writes them on the worker thread; cancel requests reach the running store or
     * builder through these fields.
     */
    private volatile PlaylistStore fileStore;
    private volatile PlaylistBuilder expander;
    /**
     * In-memory copy of the last status passed to setStatus, read by broadcastError and onDestroy
     * without going back to preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and never reset, so every later LOAD or EXPAND handled by the same
     * instance takes its cancelled path.
     */
    private volatile boolean cancelled;

    public Radio41665_PlaylistManager() {
        super("Radio41665_PlaylistManager");
    }

    /**
     * Get the current Playlist object.
     * The Playlist object is a shared object so should not be modified directly.
     * @return Playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the file header first and reads the full playlist only when the header's timestamp is
     * young enough. On success it records FRESH; STALE, NOT_FOUND and ERROR_LOADING are recorded
     * here with a null result. A cancelled or failed header read also returns null and leaves
     * status as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist playlist = null;

        // Kept in the field rather than a local so that onStartCommand can mark it cancelled while
        // the load runs.
        fileStore = new PlaylistStore();

        if (fileStore != null) {
            try {
                long now = System.currentTimeMillis();
                fileStore.loadHeader(this, filename);
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long fileAgeMillisecs = now - fileStore.timestamp;
                    // A max age of 0 or less turns the check off; a negative age means a timestamp
                    // in the future and also counts as stale. Example: now 100,000,000 and
                    // timestamp 10,000,000 give an age of 90,000,000, which is over the 86,400,000
                    // default, so the result is STALE.
                    if (maxAgeMillisecs > 0 && (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs) ) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch(java.io.FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (java.io.IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Read the status prior to loading, saving or expanding a playlist,
     * to see if an asynchronous task is currently running.
     * @param context context
     * @return PlaylistStatus
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        // UNKNOWN is returned when no status has ever been written to this preferences file.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences shp = context.getSharedPreferences(SHP, Context.MODE_PRIVATE);
        if (shp != null) {
            if (shp.contains(SHP_STATUS)) {
                // valueOf maps the stored name back to the constant. The stored value persists
                // after the service stops, so it shows the last status written, which need not be
                // a job that is still running.
                status = PlaylistStatus.valueOf(shp.getString(SHP_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Set the shared Playlist object.
     *
     * @param playlist Playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty name, or
     * an IOException from save all end as ERROR_SAVING, followed by an error broadcast that
     * carries the file name when one was given.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        boolean saved = false;

        if ( (playlist != null) && (filename != null) && !("".equals(filename)) ) {

            setStatus(PlaylistStatus.SAVING);
            // A fresh store wraps this playlist and replaces any store left from a load; onDestroy
            // skips cancelling it while status is SAVING.
            this.fileStore = new PlaylistStore(playlist);
            if (this.fileStore != null) {
                try {
                    this.fileStore.save(this, filename);
                    // Set only after save returns without throwing, so a failed write falls
                    // through to the error branch below.
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                } catch(java.io.IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Writes the status to shared preferences.
     * This enables the status to be queried from other Activity objects.
     * @param status PlaylistStatus
     */
    private void setStatus(PlaylistStatus status) {

        // The field is updated first so that a broadcastError call right after reports this same
        // status.
        this.status = status;
        SharedPreferences shp = getSharedPreferences(SHP, Context.MODE_PRIVATE);
        if (shp != null) {
            SharedPreferences.Editor editor = shp.edit();
            if (editor != null) {
                editor.putString(SHP_STATUS, status.name());
                // commit writes synchronously, so a readStatus call from another component right
                // afterwards sees the new value; the caller here is the worker thread, so the main
                // thread is not blocked.
                editor.commit();
            }
        }
    }

    /**
     * Reports this.status, so callers set the failure status before calling; the file name and id
     * extras are added only when non-null.
     */
    private void broadcastError(String filename, String broadcastPlaylistId){
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (broadcastPlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, broadcastPlaylistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Is the Service currently expanding a playlist?
     * @param context context
     * @return boolean
     */
    static boolean isExpanding(ContextWrapper context) {
        // Goes through the persisted status, so it works from any Context without binding to the
        // service.
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Is the Service currently loading or expanding a playlist?
     * @param context context
     * @return boolean
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Is the Service currently saving or expanding a playlist?
     * @param context context
     * @return boolean
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A store that is saving is left alone, so stopping the service does not flag a write as
        // cancelled; a pending or running load store is set to CANCELLED.
        if ( (status != PlaylistStatus.SAVING) && (this.fileStore != null)
                && (this.fileStore.isPending() || this.fileStore.isRunning())) {
            this.fileStore.state = TaskState.CANCELLED;
        }

        // A builder still pending or running is cancelled as the service goes away.
        if (this.expander != null && ( this.expander.isPending() || this.expander.isRunning() )) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its single worker thread, one intent at a time, so LOAD,
        // EXPAND and SAVE never overlap within one instance.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // LOADING is written before the file name is checked, so even a rejected request
                // first shows as loading.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                Playlist playlist = null;
                if ( (filename != null) && !("".equals(filename)) ) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // A cancel shows up through any of three flags: the service flag, the store
                    // state, or a builder cancelled during an earlier EXPAND in this instance.
                    if (!this.cancelled && (this.fileStore == null || !this.fileStore.isCancelled())
                            && (this.expander == null || !this.expander.isCancelled()) ) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Published before the broadcast so that a receiver calling
                                // getCurrentPlaylist gets the new playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries what loadPlaylist recorded, for example STALE or NOT_FOUND,
                            // or still LOADING when the header read failed without an exception.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty file name ends here; EXTRA_FILENAME is left out of the error
                    // broadcast when the name is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                String broadcastPlaylistId = null;
                Playlist playlist = null;
                // Read once into a local so that a setCurrentPlaylist call during the build cannot
                // swap the source halfway.
                final Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    broadcastPlaylistId = sourcePlaylist.getId();
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    final boolean saveAfterExpanding;
                    // An empty name turns saving off; a null name still reads the flag, and
                    // savePlaylist then reports ERROR_SAVING.
                    if ("".equals(filename)) {
                        saveAfterExpanding = false;
                    } else {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel that arrived before this point skips the build entirely.
                    if (this.cancelled) {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                    } else if (sourcePlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Held in the field so that onStartCommand and onDestroy can cancel it
                            // while it builds.
                            this.expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
                            if (this.expander != null) {

                                final String[] newFiles, newTitles, newDescriptions, newTrackTypes;
                                newFiles = res.getStringArray(filesResId);
                                newTitles = res.getStringArray(titlesResId);
                                newDescriptions = res.getStringArray(descriptionsResId);
                                newTrackTypes = res.getStringArray(trackTypesResId);

                                // The result keeps the source id, name, tracks, author,
                                // description and image URL, and addTracks then adds entries from
                                // the four resource arrays.
                                playlist = expander.with(sourcePlaylist.getTracks()).with(sourcePlaylist.getAuthor()).
                                        setDescription(sourcePlaylist.getDescription()).with(sourcePlaylist.getImageUrl()).
                                        addTracks(newFiles, newTitles, newDescriptions, newTrackTypes).
                                        build();
                            }
                        }
                    }
                    // Checked after the build because a cancel can land while build runs; in that
                    // case the built playlist is discarded, and the source id goes out with the
                    // error.
                    if (this.expander != null && this.expander.isCancelled()) {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, broadcastPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the shared playlist before the broadcast, so receivers read
                            // the expanded one.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Saving runs after PLAYLIST_EXPANDED is sent, and status then moves on to
                        // SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (!this.cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, broadcastPlaylistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {

                // SAVE works on whatever playlist is currently shared; a null playlist or file
                // name ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {

                // Cancelling is handled in onStartCommand

            }
        }
    }

    /**
     * To cancel an action, call startService with the cancel action.
     *
     * @param flags       flags
     * @param startId     startId
     * @param intent      intent
     * @return the result of the superclass implementation
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches a job that the
        // worker thread is still running.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.fileStore != null) {
                    // Only flags the store and the builder; the worker sees this at its next check
                    // of their state or of the cancelled field.
                    this.fileStore.state = TaskState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // After the stop request, the CANCEL intent is still passed to the superclass, and
                // onHandleIntent does nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
