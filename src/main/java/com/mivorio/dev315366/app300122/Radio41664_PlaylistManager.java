/*
 * Handles playlist requests one at a time on the IntentService worker thread. LOAD reads a stored
 * playlist if its header is not older than a maximum age. EXPAND builds a new playlist from the
 * current one plus tracks named in string-array resources, optionally saving it. SAVE writes the
 * current playlist out. The static currentPlaylist carries results between actions, so a load or
 * setCurrentPlaylist has to precede expand or save. Each step persists its PlaylistStatus to
 * private preferences, readable through the static helpers, and reports by broadcast, while CANCEL
 * flips volatile flags from the main thread.
 */
package com.mivorio.dev315366.app300122;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio41664_PlaylistManager extends IntentService {

	/**
	 * The status is kept in this preference file so it can be read after the service stops, from
	 * any context.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev315366.app300122.Radio41664.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * Nothing resets this flag to false, so after a CANCEL, later loads and expands handled by the
	 * same instance are treated as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * This copy of the status feeds broadcastError and the NOT_LOADED extra, which is why status
	 * updates come before those calls.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The store is shared between the worker thread, which loads and saves with it, and the main
	 * thread, which cancels it. That sharing is why it is volatile.
	 */
	private volatile PlaylistStore playlistFile;
	/**
	 * The builder stays referenced after its expand finishes, so onStartCommand and onDestroy can
	 * cancel it.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * This static slot is shared by every instance. Successful LOAD and EXPAND write it, and
	 * EXPAND and SAVE read from it.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	public Radio41664_PlaylistManager() {
		super("Radio41664_PlaylistManager");
	}
	
	// on a cancel action, sets the cancel flag, cancels any active tasks
	// and stops the service
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					// After loadHeader returns, loadPlaylist and the LOAD branch check this state
					// to notice a cancel made mid-read.
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent still goes to the queue, and onHandleIntent passes over it later.
		return super.onStartCommand(intent, flags, startId);
	}
	
	// cancels any active tasks, except a save, if the service is destroyed
	@Override
	public void onDestroy() {
		// This compares the field, so a store belongs to a save only if SAVING was the latest
		// status set.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
    
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// The status is written before the file is touched, so status helpers report
				// LOADING during the read.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is absent, the default of one day applies.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (fileName != null && !"".equals(fileName)) {
					Playlist loadedPlaylist = loadPlaylist(fileName, maxAge);
					// A cancel from the flag, the store or the builder takes precedence over
					// whatever loadPlaylist returned.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						// don't broadcast PLAYLIST_LOADED or PLAYLIST_NOT_LOADED while cancelling, 
						// only the ERROR broadcast
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								Intent broadcastIntent = new Intent();
						    	broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						    	// The shared playlist changes only on an uncancelled, non-null
						    	// load. Listeners get the file name and read the playlist through
						    	// getCurrentPlaylist.
						    	currentPlaylist = loadedPlaylist;
						    	broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
								sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
					    	broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					    	// Receivers learn the reason from the status set by loadPlaylist, for
					    	// example STALE or NOT_FOUND.
					    	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					    	broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
							sendBroadcast(broadcastIntent);
						}
					}
				} else {
					// A missing or empty name is rejected here before any store is created.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
				
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Without a prior LOAD or setCurrentPlaylist this is null, and the outer else
				// sends ERROR_EXPANDING without ids.
				Playlist playlist = Radio41664_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.getId();
					// Absent extras become 0, so callers must supply all four array resource ids.
					int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// Only the empty string is excluded, so a null name can still set this.
					// savePlaylist then refuses the name and sends ERROR_SAVING.
					boolean saveAfterExpand = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expanded = null;
					// A cancel received before this intent started means no builder is created.
					if (cancelled) {
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// The builder is assigned before building, so onStartCommand can
							// cancel this build.
							expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
					    	if (expander != null) {
					    		String[] files = res.getStringArray(filesId);
					    		String[] titles = res.getStringArray(titlesId);
					    		String[] descriptions = res.getStringArray(descriptionsId);
					    		String[] trackTypes = res.getStringArray(trackTypesId);
					    		
					    		// The result carries over the old playlist's id, name,
					    		// description, author, image URL and tracks, and then receives the
					    		// resource tracks via addTracks.
					    		expanded = expander.setDescription(playlist.getDescription())
					    			.with(playlist.getAuthor())
					    			.with(playlist.getImageUrl())
					    			.with(playlist.getTracks())
					    			.addTracks(files, titles, descriptions, trackTypes)
					    			.build();
					    	}
						}
					}
					
					// A builder cancelled mid-build is reported as a cancel even when build
					// produced a playlist, and the shared playlist is not replaced.
					if (expander != null && expander.isCancelled()) {
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expanded != null) {
							Intent broadcastIntent = new Intent();
					    	broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					    	// The shared playlist is swapped before broadcasting, so receivers
					    	// looking it up by id find the expanded one.
					    	currentPlaylist = expanded;
					    	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// The optional save runs right after the EXPANDED broadcast on this thread
						// and moves the status on to SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpand) {
							savePlaylist(expanded, fileName);
						}
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			} else if (ACTION_SAVE.equals(action)) {
				// With SAVING set first, onDestroy leaves the save's store alone.
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				Playlist playlist = Radio41664_PlaylistManager.getCurrentPlaylist();
				savePlaylist(playlist, fileName);
				
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
			
			
		}
	}

	/**
	 * Each load gets its own store. The header is read before the body, and the body is read only
	 * when the header's age passes the maxAge test. A null return means the reason is in status.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist playlist = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				long now = System.currentTimeMillis(); 
				playlistFile.loadHeader(this, fileName);
				// If the header read was cancelled, status stays LOADING here and the caller turns
				// it into CANCELLED_LOADING.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// For example, with maxAge 86,400,000 and a header 36,000,000 ms old, the
					// playlist is read. At 90,000,000 ms, or with a negative age from a future
					// timestamp, the result is STALE.
					long age = now - playlistFile.timestamp;
					// a max age of 0 or less accepts a playlist of any age
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	
	// Status --------------------------------------------------------------------
	
	static boolean isExpanding(ContextWrapper context) {
		// The status helpers query the preferences, not an instance field, so they work from
		// anywhere with a context.
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Gives UNKNOWN until a status is stored. valueOf would throw IllegalArgumentException on text
	 * that is not an enum name, but setStatus stores only name() values.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			String str = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			return PlaylistStatus.valueOf(str);
		}
		return defaultStatus;
	}
	
	/**
	 * The field and the preference are updated together, and commit completes before returning.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}
	
	// Save and Broadcast --------------------------------------------------------
	
	private void savePlaylist(Playlist playlist, String fileName) {
		// Without a playlist or a non-empty name, nothing is written and the code falls through to
		// ERROR_SAVING.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			// This replaces any store a load left in the field, and onDestroy treats it as a save
			// while status is SAVING.
			playlistFile = new PlaylistStore(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				
				// send message
				Intent broadcastIntent = new Intent();
		    	broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    	broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
				sendBroadcast(broadcastIntent);
				
				// A successful save returns here, so the error path runs only for rejected
				// arguments or an IOException.
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/**
	 * Adds the file name or playlist id only when given. Because the status comes from the field,
	 * callers set the error status first.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_ERROR);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    	if (fileName != null) {
    		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
    	}
    	if (playlistId != null) {
    		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	}
		sendBroadcast(broadcastIntent);
	}
	
	// Constants -----------------------------------------------------------------
	
	// broadcast actions and extras
	static final String 
			BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.broadcast.PLAYLIST_LOADED",
			BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
			BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
			BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.broadcast.PLAYLIST_SAVED",
			BROADCAST_ERROR = "com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.broadcast.ERROR";
	/**
	 * These extra keys lack the class-specific segment that the action and broadcast strings
	 * carry.
	 */
	static final String 
			EXTRA_STATUS = "com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS",
			EXTRA_FILENAME = "com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME",
			EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID";
	
	// actions and their extras
	static final String 
			ACTION_LOAD = "com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.action.LOAD",
			ACTION_EXPAND = "com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.action.EXPAND",
			ACTION_SAVE = "com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.action.SAVE",
			ACTION_CANCEL = "com.mivorio.dev315366.app300122.Radio41664.PlaylistManager.action.CANCEL";
	
	static final String 
			EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID",
			EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID",
			EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS",
			EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
		
	/**
	 * 60 * 24 * 60 * 1000 gives 86,400,000 ms, which is within int range before assignment to
	 * long.
	 */
	static final long DEFAULT_MAX_AGE_MILLISECS = 60 * 24 * 60 * 1000; // 1 day
}
