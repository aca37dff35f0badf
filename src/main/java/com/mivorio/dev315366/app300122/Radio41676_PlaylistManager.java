/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the job from the intent action and reporting each outcome as a broadcast. Every status
 * change goes through setStatus, which also writes it to a private SharedPreferences file, so the
 * static readStatus, isLoading, isSaving and isExpanding helpers can be asked from any
 * ContextWrapper. The playlist being worked on is held in the static currentPlaylist: a successful
 * LOAD or EXPAND replaces it, and EXPAND and SAVE read it, so those two need a prior LOAD or a
 * setCurrentPlaylist call. A CANCEL is acted on in onStartCommand on the main thread, through the
 * volatile task fields.
 */
package com.mivorio.dev315366.app300122;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio41676_PlaylistManager extends IntentService {
	/**
	 * Holds the store of the most recent load or save. Each loadPlaylist and savePlaylist call
	 * replaces it, and onStartCommand and onDestroy read it from the main thread, so the field is
	 * volatile.
	 */
	private volatile PlaylistStore playlistStore;
	/**
	 * Holds the builder of the most recent EXPAND, so a CANCEL or onDestroy can call cancel on it
	 * while build is still running on the worker thread.
	 */
	private volatile PlaylistBuilder playlistExpander;
	/**
	 * Last status set by this instance. The static helpers read the persisted copy instead, since
	 * they have no instance.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives one service instance and is shared with every caller of
	 * getCurrentPlaylist and setCurrentPlaylist in the process.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set only by a CANCEL in onStartCommand and never cleared, so it holds for the rest of this
	 * service instance's life.
	 */
	private volatile boolean cancelled;

	public Radio41676_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Radio41676_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only when the header loads and is young enough. Every other outcome
	 * returns null and leaves the reason in status: STALE, NOT_FOUND, ERROR_LOADING, or LOADING
	 * unchanged after a cancel. The new store is put in the field before reading, so a CANCEL that
	 * arrives during the read can mark it.
	 */
	private Playlist loadPlaylist(String filename,
			long max_age_millisecs) {
		Playlist playlist = null;

		playlistStore = new PlaylistStore();

		if (playlistStore != null) {
			try {
				// The clock is read before the header, so the age is measured from when this
				// request started.
				long current_time_millisecs = System.currentTimeMillis();

				playlistStore.loadHeader(this, filename);
				// If the store reports cancellation without throwing, the status stays LOADING and
				// null is returned. A failure reported without throwing sets ERROR_LOADING.
				if (playlistStore.isCancelled()
						|| playlistStore.isFailed()) {
					// Cancelled or failed; nothing to return
					if (!playlistStore.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Check the playlist age
					long playlist_age = current_time_millisecs - playlistStore.timestamp;
					// A max age of zero or less turns the check off. With the default of 86400000
					// ms, a header stamped 90000000 ms ago is over the limit and gets STALE. A
					// timestamp in the future gives a negative age and is STALE as well.
					if ((max_age_millisecs > 0) && ((playlist_age < 0) || (playlist_age > max_age_millisecs))) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// The body is read only on this path. FRESH is set only after readPlaylist
						// returns, so an IOException from it ends in ERROR_LOADING instead.
						playlist = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch comes before the IOException catch because FileNotFoundException is
				// its subclass, which lets a missing file be reported apart as NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the value setStatus wrote to the same preferences file, giving UNKNOWN when nothing
	 * has been stored yet. valueOf needs the stored text to match a PlaylistStatus constant name,
	 * so renaming a constant affects values already on disk.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
				"com.mivorio.dev315366.app300122.Radio41676.PlaylistManager", MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains("STATUS")) {
				playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS",
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return playlistStatus;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Writes playlistToSave under saveFilename. It ends either in SAVED with a PLAYLIST_SAVED
	 * broadcast, or in ERROR_SAVING with an ERROR broadcast. A null playlist, or a null or empty
	 * filename, fails at once without creating a store.
	 */
	private void savePlaylist(Playlist playlistToSave,
			String saveFilename) {
		if ((playlistToSave == null)
				|| (saveFilename == null)
				|| ("".equals(saveFilename))) {
		    setStatus(PlaylistStatus.ERROR_SAVING);
		    broadcastError(saveFilename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);

		    // Replacing the field while status is SAVING lets onDestroy see this save and leave
		    // the store alone.
		    playlistStore = new PlaylistStore(playlistToSave);
	
			if (playlistStore != null) {
				try {
					playlistStore.save(this, saveFilename);
					setStatus(PlaylistStatus.SAVED);

				    // Create broadcast to announce playlist saved
				    Intent intent = new Intent();
				    intent.setAction("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
			    	intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", saveFilename);
				    
				    sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
	                setStatus(PlaylistStatus.ERROR_SAVING);
	                broadcastError(saveFilename, null);
				}
			}
		}
	}

	/**
	 * commit writes synchronously, so the new value is stored before any broadcast sent after this
	 * call. A receiver that then calls readStatus sees it.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		status = playlistStatus;

        // Persist the status to shared preferences
        SharedPreferences sharedPreferences = getSharedPreferences(
            "com.mivorio.dev315366.app300122.Radio41676.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
            	editor.putString("STATUS", playlistStatus.name());
            	editor.commit();
            }
        }
	}

	/**
	 * Copies status at call time, so callers set the error status first. Null arguments leave
	 * their extras out, and receivers must allow for their absence.
	 */
	private void broadcastError(String notLoadedFilename, String notExpandedPlaylistId) {
	    // Create an error broadcast
	    Intent error_intent = new Intent();
	    error_intent.setAction("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.ERROR");
	    error_intent.addCategory(Intent.CATEGORY_DEFAULT);
    	error_intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS", status.name());
	    if (notLoadedFilename != null) {
	    	error_intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", notLoadedFilename);
	    }
	    if (notExpandedPlaylistId != null) {
	    	error_intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID", notExpandedPlaylistId);
	    }

	    sendBroadcast(error_intent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING counts here as well, so a caller sees this as busy during expansion too.
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
	    super.onCreate();

	}

	@Override
	public void onDestroy() {
		// Only cancel the store when it isn't saving
        if ((status != PlaylistStatus.SAVING) &&
        		(playlistStore != null) &&
        		(playlistStore.isPending() ||
        				playlistStore.isRunning()))
		{
        	playlistStore.state = TaskState.CANCELLED;
		}

        // Unlike the store, the builder is cancelled whatever the current status.
        if ((playlistExpander != null) &&
        		(playlistExpander.isPending() ||
        				playlistExpander.isRunning()))
		{
        	playlistExpander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Handles one queued intent on the worker thread. Each action first persists its in-progress
	 * status, so the static helpers report it while the work runs. A null intent, an unknown
	 * action or CANCEL does nothing here.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.action.LOAD".equals(action)) {
			    setStatus(PlaylistStatus.LOADING);

				final String filename =
						intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
				// Falls back to 86400000 ms when the extra is absent.
				final long max_age_millisecs =
						intent.getLongExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);

				Playlist playlist = null;

				if ((filename == null)
						|| ("".equals(filename))) {
				    setStatus(PlaylistStatus.ERROR_LOADING);
				    broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, max_age_millisecs);

					// Cancellation takes priority over the result: a playlist that did load is
					// still dropped, and CANCELLED_LOADING is reported, when the flag or a task's
					// state shows a cancel.
					if (cancelled ||
							((playlistStore != null) &&
									playlistStore.isCancelled()) ||
							((playlistExpander != null) &&
									(playlistExpander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						// Create a broadcast to notify other components that the playlist
						// has been loaded
						if (playlist != null) {
						    Intent intent_loaded = new Intent();
						    intent_loaded.setAction("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intent_loaded.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced only on success, so a failed load keeps
							// the previous playlist.
							currentPlaylist = playlist;
						    intent_loaded.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);

						    sendBroadcast(intent_loaded);
						}
					}
					else {
					    Intent intent_not_loaded = new Intent();
					    intent_not_loaded.setAction("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					    intent_not_loaded.addCategory(Intent.CATEGORY_DEFAULT);
				    	// STATUS tells receivers why nothing was loaded: STALE, NOT_FOUND or
				    	// ERROR_LOADING.
				    	intent_not_loaded.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS", status.name());
					    intent_not_loaded.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);

					    sendBroadcast(intent_not_loaded);
					}
				}
			} else if ("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.action.EXPAND".equals(action)) {
                // Builds a new playlist from currentPlaylist plus tracks from four string-array
                // resources named by id extras. With no current playlist, it ends in
                // ERROR_EXPANDING with neither filename nor id in the error broadcast.
                setStatus(PlaylistStatus.EXPANDING);

				// Expand the current playlist
                Playlist unexpanded_playlist = currentPlaylist;
                Playlist expanded_playlist = null;
                if (unexpanded_playlist != null) {
	                String expanded_playlist_id = unexpanded_playlist.getId();
					// Each id must name a string-array resource. A missing extra yields 0.
					final int files_res_id =
						intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titles_res_id =
						intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptions_res_id =
						intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int track_types_res_id =
						intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String save_filename =
						intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a missing FILENAME with SAVE_AFTER_EXPANDING
					// true still requests a save, which savePlaylist then reports as ERROR_SAVING.
					boolean save_the_playlist =
						(!("".equals(save_filename)) &&
							intent.getBooleanExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							false));

					// A CANCEL seen before building skips the build. The last branch below tests
					// !cancelled, so this path is not also reported as ERROR_EXPANDING.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpanded_playlist.getId());
					}
					else if (unexpanded_playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new PlaylistBuilder(unexpanded_playlist.getId(),
									unexpanded_playlist.getName());
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(files_res_id);
								String[] titles = resources.getStringArray(titles_res_id);
								String[] descriptions = resources.getStringArray(descriptions_res_id);
								String[] track_types = resources.getStringArray(track_types_res_id);
								// Copies tracks, author, description and image URL from the
								// current playlist into a builder keyed by its id and name, then
								// appends the tracks read from the four resource arrays.
								expanded_playlist = playlistExpander.with(unexpanded_playlist.getTracks())
										.with(unexpanded_playlist.getAuthor())
										.setDescription(unexpanded_playlist.getDescription())
										.with(unexpanded_playlist.getImageUrl())
										.addTracks(files,
												titles,
												descriptions,
												track_types)
										.build();
							}
						}
					}

					// This is tested after build, so a cancel that reached the builder during
					// build discards what it produced.
					if ((playlistExpander != null) &&
							playlistExpander.isCancelled())
		            {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expanded_playlist_id);
		            }
					else if (expanded_playlist != null) {
		                setStatus(PlaylistStatus.EXPANDED);

						// Create a broadcast to notify other components that the playlist
						// has been expanded
						if (expanded_playlist != null) {
						    Intent intent_expanded = new Intent();
						    intent_expanded.setAction("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intent_expanded.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces currentPlaylist before the broadcast,
							// so a receiver calling getCurrentPlaylist gets the new one.
							currentPlaylist = expanded_playlist;
						    intent_expanded.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID", expanded_playlist.getId());

						    sendBroadcast(intent_expanded);
						}

						// The save runs only after EXPANDED is broadcast. It then moves status on
						// to SAVING, and from there to SAVED or ERROR_SAVING.
						if (save_the_playlist) {
							savePlaylist(expanded_playlist, save_filename);
						}
					}
					else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, expanded_playlist_id);
					}
		       } else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

               	final String save_filename =
						intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
 				// A null currentPlaylist or a missing filename makes savePlaylist end in
 				// ERROR_SAVING. Otherwise it sets SAVING again before writing.
 				savePlaylist(currentPlaylist, save_filename);
			} else if ("com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before it is queued, so a CANCEL can
		// reach the task the worker thread is running now. The intent is still passed to super,
		// and it later reaches onHandleIntent, where CANCEL does nothing.
		if ((intent != null) &&
				"com.mivorio.dev315366.app300122.Radio41676.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			cancelled = true;
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}

			if (playlistExpander != null) {
				playlistExpander.cancel();
			}

			// Stopping the service triggers onDestroy, which makes its own cancel checks on the
			// store and builder.
			stopSelf();
		}

	    return super.onStartCommand(intent, flags, startId);
	}
}
