package com.mivorio.dev315366.app300122;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step's status is kept in a field and also written to shared preferences, so other
 * components can query it through readStatus without binding to the service.
 */
public class Radio41669_PlaylistManager extends IntentService {

	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.broadcast.ERROR";
	
	public static final String ACTION_LOAD = "com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev315366.app300122.Radio41669.PlaylistManager.action.CANCEL";
	
	public static final String PREFS_FILENAME = "com.mivorio.dev315366.app300122.Radio41669.PlaylistManager";
	public static final String KEY_STATUS = "STATUS";
	
	public static final String EXTRA_STATUS = "com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * One day: 24 * 3600 * 1000 = 86,400,000 ms. The cast makes the product a long. It applies
	 * when a load request carries no max-age extra.
	 */
	public static final long MAX_AGE_MILLISECS = (long) 24 * 3600 * 1000;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the playlist outlives this service instance and is shared with callers of
	 * getCurrentPlaylist and with later expand and save requests.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistBuilder playlistExpander;
	private volatile boolean cancelled;

	/**
	 * A constructor is required, and must call the super
	 * {@link IntentService#IntentService(String)} constructor with a name for
	 * the worker thread.
	 */
	public Radio41669_PlaylistManager() {
		super("Radio41669_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Load playlist
	 * 
	 * @param filename The filename of the playlist to load.
	 * @param maxAgeMillis The maximum age of the playlist, in milliseconds. If
	 *          the playlist is older than this, it will be considered stale and
	 *          not loaded. Set this to 0 (or a negative value) to always load
	 *          the playlist, regardless of its age.
	 * @return the loaded playlist, or null if it could not be loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		this.playlistStore = new PlaylistStore();
		if (this.playlistStore == null)
			return null;
		try {
			// Time is taken before loading, so the age is measured from when the request started.
			long currentTime = System.currentTimeMillis();
			this.playlistStore.loadHeader(this, filename);
			// When the store reports cancelled or failed, null is returned; a failure sets
			// ERROR_LOADING and a cancel is reported by the caller.
			if (this.playlistStore.isCancelled() || this.playlistStore.isFailed()) {
				// Nothing usable was loaded.
				if (this.playlistStore.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
			} else {
				long playlistAge = currentTime - this.playlistStore.timestamp;
				// A limit of zero or less accepts any age. Otherwise the bound is inclusive, and a
				// timestamp in the future counts as stale. Example: timestamp 1,000, now
				// 86,401,000 and limit 86,400,000 give an age of 86,400,000, which is fresh; one
				// millisecond later it is stale.
				if (maxAgeMillis <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMillis)) {
					// Convert the loaded data to an actual playlist.
					playlist = this.playlistStore.readPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is an IOException, so its catch has to come first; this lets a
			// missing file report NOT_FOUND rather than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus retval = PlaylistStatus.UNKNOWN;
		// Mode 0 is MODE_PRIVATE. A missing key yields UNKNOWN.
		SharedPreferences settings = c.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		if (settings != null && settings.contains(KEY_STATUS)) {
			// valueOf throws IllegalArgumentException for a string that is not a constant name;
			// setStatus only ever writes name() values.
			retval = PlaylistStatus.valueOf(settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return retval;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, ends in ERROR_SAVING and an error
		// broadcast, and nothing is written.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			this.playlistStore = new PlaylistStore(playlist);
			if (this.playlistStore == null) return;
			try {
				this.playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Broadcast the fact that the playlist has been saved.
				Intent i = new Intent();
				i.setAction(BROADCAST_PLAYLIST_SAVED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(i);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	
	private void setStatus(PlaylistStatus status) {
		// The field is set before persisting because broadcastError reads it to fill EXTRA_STATUS.
		this.status = status;
		// Persist the status to storage.
		SharedPreferences settings = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(KEY_STATUS, status.name());
				// commit() writes synchronously, so a readStatus call made after this returns sees
				// the new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Call setStatus first, because the broadcast carries the current status. Filename and
	 * playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) i.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(i);
	}
	
	static boolean isExpanding(ContextWrapper c) {
		return readStatus(c) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel and clean up any work.
		if (this.status != PlaylistStatus.SAVING && this.playlistStore != null && (this.playlistStore.isPending() || this.playlistStore.isRunning())) {
			// While the status is SAVING the store's state is left as it is; only other pending or
			// running store work is marked cancelled here.
			this.playlistStore.state = TaskState.CANCELLED;
		}
		if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
			this.playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic. So,
	 * if this code takes a long time, it will hold up other requests to the same
	 * IntentService, but it will not hold up anything else. When all requests
	 * have been handled, the IntentService stops itself, so you should not call
	 * {@link #stopSelf}.
	 * 
	 * @param intent
	 *          The value passed to {@link android.content.Context#startService(Intent)}
	 *          .
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// LOADING is persisted before the extras are read, so isLoadingOrExpanding reports
			// true for the whole request.
			if (ACTION_LOAD.equals(action)) {
				// handle load playlist
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the one-day limit applies; pass 0 or less to accept any age.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation wins over any loaded result: even a non-null playlist is
					// dropped and CANCELLED_LOADING is broadcast.
					if (this.cancelled || (this.playlistStore != null && this.playlistStore.isCancelled()) 
							|| (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						// Broadcast the fact that the playlist could not be loaded
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why: NOT_FOUND, STALE or ERROR_LOADING.
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(i);
					} else {
						if (playlist != null) {
							// Broadcast the fact that the playlist has been loaded.
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before the broadcast so receivers calling
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = playlist;
							i.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(i);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// handle expand playlist (from resource arrays)
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist oldPlaylist = currentPlaylist;
				// Expanding needs a playlist already loaded; without one it ends in
				// ERROR_EXPANDING with no filename or id.
				if (oldPlaylist != null) {
					// Taken up front so error broadcasts name the original playlist.
					String playlistId = oldPlaylist.getId();
					// All four ids must name string arrays. 0 is never a valid resource id, and
					// getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.getId());
					} else if (oldPlaylist != null) {
						Resources r = getResources();
						if (r != null) {
							this.playlistExpander = new PlaylistBuilder(oldPlaylist.getId(), oldPlaylist.getName());
							if (this.playlistExpander != null) {
								final String[] files = r.getStringArray(filesResId);
								final String[] titles = r.getStringArray(titlesResId);
								final String[] descriptions = r
										.getStringArray(descriptionsResId);
								final String[] trackTypes = r
										.getStringArray(trackTypesResId);
								playlist = this.playlistExpander.setDescription(oldPlaylist.getDescription())
										.with(oldPlaylist.getImageUrl()).with(oldPlaylist.getAuthor())
										.with(oldPlaylist.getTracks())
										.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Checked after build so a cancel that arrived during expansion discards the
					// result.
					if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the request was found cancelled.
					} else if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Broadcast the fact that the playlist has been expanded.
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_EXPANDED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before broadcasting so receivers read the expanded playlist.
						currentPlaylist = playlist;
						// Include the playlist ID so receivers can tell which
						// playlist was expanded.
						i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
						sendBroadcast(i);
						// The status then moves from EXPANDED to SAVING and on to SAVED or
						// ERROR_SAVING, and a second broadcast follows.
						if (saveAfterExpanding) {
							// Save the newly expanded playlist (will also broadcast a
							// completion)
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// handle playlist save
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever is current; with nothing loaded this ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancel requests are handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel reaches work
		// already in progress instead of waiting its turn.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.playlistStore != null)
					this.playlistStore.state = TaskState.CANCELLED;
				if (this.playlistExpander != null)
					this.playlistExpander.cancel();
				// Stop the service.
				stopSelf();
			}
		}
		// The cancel intent is still queued; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
