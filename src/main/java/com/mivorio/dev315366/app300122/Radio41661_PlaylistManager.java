/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. The playlist that was loaded or expanded is kept in a
 * static field, so a later EXPAND or SAVE intent works on it. Every status change is also written
 * to private SharedPreferences, so other components can poll it through the static isLoading,
 * isSaving and isExpanding checks. A CANCEL intent is handled early in onStartCommand on the main
 * thread and flags the running store or builder, which the worker checks after its step returns.
 */
package com.mivorio.dev315366.app300122;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio41661_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives this service instance: LOAD and EXPAND replace it, while EXPAND (as
	 * its template) and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread; they also keep their values from one handled intent
	 * to the next.
	 */
	private volatile PlaylistStore fileStore;
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStatus status;
	private volatile boolean cancelled;

	public Radio41661_PlaylistManager() {
		super("Radio41661_PlaylistManager");
		// Set in memory only; nothing is persisted until the first setStatus call, so readStatus
		// still returns the last stored value.
		status = PlaylistStatus.UNKNOWN;
	}
	
	static Playlist getCurrentPlaylist() {
		return(currentPlaylist);
	}

	/**
	 * Reads only the header first, so a stale file is rejected without reading its entries;
	 * returns null on any outcome other than FRESH, with status saying why.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist retVal = null;
		
		fileStore = new PlaylistStore();
		if(fileStore != null) {
			try {
				long now = System.currentTimeMillis();
				fileStore.loadHeader(this, filename);
				// A cancelled or failed load sets CANCELLED_LOADING or ERROR_LOADING here, and
				// null is returned.
				if(!fileStore.isCancelled() && !fileStore.isFailed()) {
					long lastModified = fileStore.timestamp;
					long age = now - lastModified;
					// A maxAge of zero or less turns the age check off; otherwise, with now 10000
					// and timestamp 4000 the age is 6000, which passes a 24-hour limit but fails
					// one of 5000, and a future timestamp gives a negative age, which fails.
					if(maxAgeMilliseconds <= 0 || (age >= 0 && age <= maxAgeMilliseconds)) {
						retVal = fileStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else { // Too old!
						setStatus(PlaylistStatus.STALE);
					}
				} else {
					setStatus(fileStore.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				}
			} catch(FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return(retVal);
	}
	
	/**
	 * Static, so any context can check progress without binding; a missing key yields UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
		SharedPreferences settings;
		
		settings = context.getSharedPreferences("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager", Context.MODE_PRIVATE);
		if(settings != null && settings.contains("STATUS"))
			retVal = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return(retVal);
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Either broadcasts PLAYLIST_SAVED with the filename or sets ERROR_SAVING and broadcasts
	 * ERROR; callers get exactly one of the two.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = false;

		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			fileStore = new PlaylistStore(playlist);
			if(fileStore != null) {
				try {
					fileStore.save(this, filename);
					success = true;
					setStatus(PlaylistStatus.SAVED);
					// Broadcast success
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Must handle and broadcast failures
		if(!success) {
			// Reached for a null playlist, a null or empty filename, or an IOException from save.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// Persist the status so it can be read with readStatus
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		
		settings = getSharedPreferences("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager", Context.MODE_PRIVATE);
		if(settings != null) {
			editor = settings.edit();
			if(editor != null) {
				editor.putString("STATUS", newStatus.name());
				// commit writes synchronously, so a reader polling right after sees the new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status field, so callers must set the error status before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast error
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS", status.name());
		if(filename != null)
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
		if(playlistId != null)
			intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return(readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading as well as saving.
		return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store in SAVING status is not flagged, so a running save is left alone while a pending
		// or running load is cancelled.
		if(status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isPending() || fileStore.isRunning()))
			fileStore.state = TaskState.CANCELLED;
		if(expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		
		if(intent != null) {
			action = intent.getAction();

			// Each branch sets an in-progress status first, then ends with a success or failure
			// broadcast.
			if("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
				// The default of 86400000 ms is 24 hours (24 × 60 × 60 × 1000).
				long maxAgeMilliseconds = intent.getLongExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if(filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// Checked before the result, so a playlist returned just as CANCEL arrived is
					// dropped; expander can still hold a builder from an earlier EXPAND on this
					// instance.
					if(cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}	else if(playlist != null) {
						// Broadcast success
						if(playlist != null) {
							Intent callerIntent = new Intent();
							callerIntent.setAction("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.broadcast.PLAYLIST_LOADED");
							callerIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast goes out, so a receiver that calls
							// getCurrentPlaylist sees the new playlist.
							setCurrentPlaylist(playlist);
							callerIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(callerIntent);
						}
					} else {
						// Broadcast failure
						Intent callerIntent = new Intent();
						callerIntent.setAction("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						callerIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever status loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						callerIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS", status.name());
						callerIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(callerIntent);
					}
				}	else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				boolean saveAfterExpanding = false;

				// Playlist contains template for entries, construct full playlist using template values
				Playlist template = Radio41661_PlaylistManager.getCurrentPlaylist();
				if(template != null) {
					String templateId = template.getId();
			 		// A missing extra leaves the id at 0, which getStringArray cannot resolve and
			 		// answers with Resources.NotFoundException.
			 		int filesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", 0);
			 		int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", 0);
			 		int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			 		int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
					// A null filename also passes this test, so a requested save goes ahead and
					// then ends in ERROR_SAVING inside savePlaylist.
					if(!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					Playlist playlist = null;
				
		  		if(cancelled) {
		  			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		  			broadcastError(null, template.getId());
					} else if(template != null) {
			  		Resources resources = this.getResources();
			  		if(resources != null) {
							expander = new PlaylistBuilder(template.getId(), template.getName());
			      	if(expander != null) {
				  			String[] files = resources.getStringArray(filesResId);
				  			String[] titles = resources.getStringArray(titlesResId);
				  			String[] descriptions = resources.getStringArray(descriptionsResId);
				  			String[] trackTypes = resources.getStringArray(trackTypesResId);
				      	// The template's description, author, image URL and existing tracks are
				      	// copied first, then one track is added per entry of the four resource
				      	// arrays.
				      	playlist = expander.setDescription(template.getDescription()).with(template.getAuthor()).with(template.getImageUrl()).with(template.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
			      	}
			  		}
					}
					
					// Catches a cancel that reached the builder while it was building; build may
					// still have returned a playlist, which is then discarded.
					if(expander != null && expander.isCancelled()) {
				 		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				 		broadcastError(null, templateId);
					} else if(playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
			  		// Broadcast success
						if(playlist != null) {
							Intent callerIntent = new Intent();
							callerIntent.setAction("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							callerIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							callerIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(callerIntent);
						}
						// Runs only after the EXPANDED broadcast, so receivers see EXPANDED before
						// SAVING and SAVED or ERROR_SAVING follow.
						if(saveAfterExpanding)
							savePlaylist(playlist, filename);
			  	} else if(!cancelled) {
			  		setStatus(PlaylistStatus.ERROR_EXPANDING);
			  		broadcastError(null, templateId);
			  	}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; with none stored, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(Radio41661_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME"));
			} else if("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.action.CANCEL".equals(action)) {
				// Do nothing here	
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();
			if("com.mivorio.dev315366.app300122.Radio41661.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if(fileStore != null)
					fileStore.state = TaskState.CANCELLED;
				if(expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return(super.onStartCommand(intent, flags, startId));
	}
}
