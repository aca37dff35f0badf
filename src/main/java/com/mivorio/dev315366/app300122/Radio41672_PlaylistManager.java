/*
 * Handles playlist requests one at a time on the IntentService worker thread: loading a stored
 * playlist if it is recent enough, expanding the current playlist with tracks listed in
 * string-array resources, and saving a playlist to a file. Each step records a status in a field
 * and in private SharedPreferences, which the static query helpers read from any ContextWrapper,
 * and ends by sending a result or error broadcast with the default category. The loaded or
 * expanded playlist is kept in a static field that other classes read and replace through the
 * static getter and setter. Cancel intents bypass the queue in onStartCommand, setting a flag and
 * cancelling the active PlaylistStore or PlaylistBuilder, and the worker checks those after each
 * stage before reporting.
 */
package com.mivorio.dev315366.app300122;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio41672_PlaylistManager extends IntentService {

	/**
	 * Request actions; load, expand and save are dispatched by onHandleIntent, cancel is acted on
	 * in onStartCommand.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.action.CANCEL";

	/**
	 * Outcome broadcasts; each is sent with CATEGORY_DEFAULT, and the error broadcast carries the
	 * status name in EXTRA_STATUS.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app300122.Radio41672.PlaylistManager.broadcast.ERROR";

	/**
	 * Keys used both in requests and in broadcasts; EXTRA_FILENAME is the file read by a load and
	 * the file written by a save or an expand-and-save.
	 */
	public static final String EXTRA_STATUS = "com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, used when a load request has no max-age extra.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; // 1
																				// day

	private final static String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev315366.app300122.Radio41672.PlaylistManager";
	/**
	 * Sole key in the preferences file; its value is a PlaylistStatus constant name.
	 */
	private final static String PLAYLIST_MANAGER_STATUS = "STATUS";

	/**
	 * Mirrors the last written status; broadcastError and the not-loaded broadcast read it, so
	 * callers write the status they want reported first.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it is shared across service instances and with other classes through
	 * getCurrentPlaylist and setCurrentPlaylist; this service assigns it only after an uncancelled
	 * load or expansion succeeds.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Exposed through fields so the main-thread cancel and destroy paths can reach the operation
	 * the worker is running.
	 */
	private volatile PlaylistStore storage = null;
	private volatile PlaylistBuilder expander = null;
	/**
	 * Only a cancel intent sets this, and nothing here resets it, so it applies to every later
	 * step in this service instance.
	 */
	private volatile boolean cancelled = false;

	public Radio41672_PlaylistManager() {
		super("Radio41672_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only for a fresh file; otherwise null, with NOT_FOUND, STALE or
	 * ERROR_LOADING recorded, or no status at all when the header load was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		// Assigned to the field before loading so a cancel arriving meanwhile can mark this store.
		storage = new PlaylistStore();
		if (storage != null) {
			try {
				long currentTime = System.currentTimeMillis();
				long playlistLastModified;

				storage.loadHeader(this, filename);
				// Only a plain failure is recorded here; a cancellation leaves LOADING in place
				// for onHandleIntent, which sees storage.isCancelled() and reports
				// CANCELLED_LOADING.
				if (storage.isCancelled() || storage.isFailed()) {
					// The thread has been cancelled or had an error. A cancel is
					// reported by the caller.
					if (!storage.isCancelled()) {
						writeStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Milliseconds since the timestamp read by loadHeader.
					playlistLastModified = currentTime - storage.timestamp;
					// Zero or a negative max age means any age is accepted. With 86,400,000: an
					// age of 100,000,000 is STALE, an age of 5,000 is read, and a negative age
					// from a future timestamp is STALE too.
					if ((maxAgeMillisecs > 0)
							&& ((playlistLastModified < 0) || (playlistLastModified > maxAgeMillisecs))) {
						// the playlist exists, but it's older than maxAgeMillisecs
						writeStatus(PlaylistStatus.STALE);
					} else {
						// the playlist exist and it's fresh
						playlist = storage.readPlaylist(this);
						writeStatus(PlaylistStatus.FRESH);
					}
				}

			} catch (FileNotFoundException e) {
				// No stack trace for a missing file; the caller sends a not-loaded broadcast with
				// NOT_FOUND.
				writeStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				writeStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Lets any component read progress from the shared preferences; UNKNOWN until the first write.
	 * valueOf throws IllegalArgumentException if the stored name matches no constant.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences settings;

		settings = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains(PLAYLIST_MANAGER_STATUS)) {
				storedStatus = PlaylistStatus.valueOf(settings.getString(PLAYLIST_MANAGER_STATUS, storedStatus.name()));
			}
		}

		return storedStatus;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Ends with either SAVED plus a saved broadcast or ERROR_SAVING plus an error broadcast;
	 * missing input fails without creating a store.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			writeStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			boolean success = false;
		
			writeStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStore(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					// Reached only when save returned without throwing, so an IOException falls
					// through to the error report below.
					success = true;
		
					writeStatus(PlaylistStatus.SAVED);
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcast);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (!success) {
				writeStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Field and preferences are updated together; commit() is synchronous, so the new status is
	 * visible to readStatus as soon as this returns.
	 */
	private void writeStatus(PlaylistStatus status) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		this.status = status;

		settings = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (settings != null) {
			editor = settings.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MANAGER_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reports whatever status the field holds, so the caller writes the failure status first; the
	 * filename and id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcast);
	}

	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING is treated as both loading and, in isSaving, saving, since an expansion can finish
	 * with a save.
	 */
	static boolean isLoading(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running save is not cancelled on destroy so its write completes; a pending or running
		// load has its state set to CANCELLED.
		if ((status != PlaylistStatus.SAVING) && (storage != null)) {
			if (storage.isPending() || storage.isRunning()) {
				storage.state = TaskState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Each intent runs on the worker thread in arrival order, so only the cancel and destroy paths
	 * on the main thread run alongside these branches.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Resources resources;
		boolean saveAfterExpanding = false;

		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				Playlist loadedPlaylist = null;
				String filename;
				long maxAgeMillisecs;

				// Recorded first so isLoading is true while the filename is checked and the file
				// read.
				writeStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Absent extra means one day; 0 or less disables the age check.
				maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				if ((filename == null) || ("".equals(filename))) {
					writeStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

					// Any cancel seen after the load, by flag, store or builder, replaces the
					// result with CANCELLED_LOADING and leaves currentPlaylist unchanged.
					if (!cancelled && ((storage == null) || (!storage.isCancelled())) && ((expander == null) || (!expander.isCancelled()))) {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before the broadcast so receivers calling
								// getCurrentPlaylist read the new playlist.
								currentPlaylist = loadedPlaylist;
								broadcast.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcast);
							}
						} else {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is the reason loadPlaylist recorded, for example
							// STALE, NOT_FOUND or ERROR_LOADING.
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
					} else {
						writeStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				int containerListFilesResId;
				int containerListTitlesResId;
				int containerListDescriptionsResId;
				int containerListTrackTypesResId;
				String expandedPlaylistId = null;
				Playlist playlist = null;
				Playlist localCurrentPlaylist;
				String outputFilename;

				writeStatus(PlaylistStatus.EXPANDING);
				// Read once so a concurrent setCurrentPlaylist cannot change the source during the
				// build.
				localCurrentPlaylist = currentPlaylist;

				if (localCurrentPlaylist != null) {
					expandedPlaylistId = localCurrentPlaylist.getId();

					// Absent ids become 0, which names no resource, so resolving them below throws
					// Resources.NotFoundException.
					containerListFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					containerListTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					containerListDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					containerListTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					outputFilename = intent.getStringExtra(EXTRA_FILENAME);

					// A null filename passes this test too; a requested save then ends in
					// savePlaylist as ERROR_SAVING.
					if (!"".equals(outputFilename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					if (cancelled) {
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Reported here, before any build; the error branch below is skipped
						// because the flag is set.
						broadcastError(null, localCurrentPlaylist.getId());
					} else if (localCurrentPlaylist != null) {
						resources = getResources();
						if (resources != null) {
							expander = new PlaylistBuilder(localCurrentPlaylist.getId(), localCurrentPlaylist.getName());
							if (expander != null) {
								// All four arrays are resolved before the builder chain runs, so a
								// bad resource id throws before any track is added.
								String[] fileList = resources.getStringArray(containerListFilesResId);
								String [] titleList = resources.getStringArray(containerListTitlesResId);
								String [] descriptionList = resources.getStringArray(containerListDescriptionsResId);
								String [] trackTypeList = resources.getStringArray(containerListTrackTypesResId);

								// The new playlist keeps the current id, name, description,
								// author, image and tracks. It then gets one added track per entry
								// of the four parallel resource arrays.
								playlist = expander.setDescription(localCurrentPlaylist.getDescription()).with(localCurrentPlaylist.getAuthor())
										.with(localCurrentPlaylist.getImageUrl()).with(localCurrentPlaylist.getTracks()).
										addTracks(fileList, titleList, descriptionList, trackTypeList).build();
							}
						}
					}

					// playlist expansion could've been cancelled at any time
					if ((expander != null) && (expander.isCancelled())) {
						// The builder was cancelled during the build by a cancel intent or
						// onDestroy; currentPlaylist keeps the source playlist.
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandedPlaylistId);
					} else if (playlist != null) {
						writeStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the source only after an uncancelled build, before the
							// broadcast so receivers see the expanded playlist.
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcast);
						}
						if (saveAfterExpanding) {
							// Runs synchronously on this thread after the expanded broadcast,
							// taking status through SAVING to SAVED or ERROR_SAVING.
							savePlaylist(playlist, outputFilename);
						}

					} else if (!cancelled) {
						// Skipped when the cancel flag is set, so a cancellation already reported
						// above is not also reported as ERROR_EXPANDING.
						writeStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, expandedPlaylistId);
					}
				} else {
					// Nothing to expand without a current playlist, so the error carries neither
					// filename nor playlist id.
					writeStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				String filename;

				// savePlaylist records SAVING again, or ERROR_SAVING if currentPlaylist or the
				// filename is missing.
				writeStatus(PlaylistStatus.SAVING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Called on the main thread as each intent arrives, before it is queued, which lets a cancel
	 * reach work already running in onHandleIntent; the cancel intent is still queued and does
	 * nothing there.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			if (storage != null) {
				storage.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Requests the service stop, after which onDestroy applies its own checks to the store
			// and builder.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
