/*
 * Queues playlist load, expand and save intents on the IntentService worker and reports each
 * outcome as a broadcast under this service's own action names. The loaded or expanded playlist
 * sits in a static field, which EXPAND reads as its template and SAVE writes out. setStatus stores
 * each state in this service's private SharedPreferences, so the static readStatus-based checks
 * let other components poll without binding. CANCEL is caught in onStartCommand on the main
 * thread, where it sets the cancelled flag and marks the current store and builder; the worker
 * sees this after its step returns.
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

public class Radio41662_PlaylistManager extends IntentService {
	/**
	 * Shared by every instance of this service for the life of the process.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the main thread reads these in onStartCommand and onDestroy while the
	 * worker assigns them; they keep their values between handled intents.
	 */
	private volatile PlaylistStore fileStore;
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStatus status;
	private volatile boolean cancelled;

	public Radio41662_PlaylistManager() {
		super("Radio41662_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	static Playlist getCurrentPlaylist() {
		return(currentPlaylist);
	}

	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist retVal = null;
		
		fileStore = new PlaylistStore();
		if(fileStore != null) {
			try {
				long now = System.currentTimeMillis();
				fileStore.loadHeader(this, filename);
				// A cancelled or failed header load sets no status here, so status stays LOADING
				// and null is returned; onHandleIntent then reports a cancelled store as
				// CANCELLED_LOADING and a failed one as PLAYLIST_NOT_LOADED carrying LOADING.
				if(!fileStore.isCancelled() && !fileStore.isFailed()) {
					long lastModified = fileStore.timestamp;
					long age = now - lastModified;
					// With maxAge 3600000 and a file written 7200000 ms ago, the age exceeds the
					// limit and STALE is set; maxAge of zero or less accepts any age.
					if(maxAgeMilliseconds <= 0 || (age >= 0 && age <= maxAgeMilliseconds)) {
						retVal = fileStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else { // Too old!
						setStatus(PlaylistStatus.STALE);
					}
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
	
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
		SharedPreferences settings;
		
		settings = context.getSharedPreferences("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager", Context.MODE_PRIVATE);
		if(settings != null && settings.contains("STATUS"))
			retVal = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return(retVal);
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Exactly one of PLAYLIST_SAVED or ERROR broadcasts results; null playlist, null or empty
	 * filename and IOException all take the error path.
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
					intent.setAction("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	private void setStatus(PlaylistStatus newStatus) {
		// The in-memory field feeds broadcastError and the later checks in onHandleIntent; the
		// persisted copy serves readStatus.
		status = newStatus;
		// Persist the status so it can be read with readStatus
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		
		settings = getSharedPreferences("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager", Context.MODE_PRIVATE);
		if(settings != null) {
			editor = settings.edit();
			if(editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		// Broadcast error
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Takes the status field as it stands, so each caller sets the matching error state first.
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
		return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// Also true while EXPANDING, because an expand may be followed by a save.
		return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store that is saving is not marked cancelled.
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

			if("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
				// Defaults to 24 hours, 86400000 ms; a value of zero or less disables the age
				// check.
				long maxAgeMilliseconds = intent.getLongExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if(filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// Cancellation wins over a returned playlist; expander may be left from an
					// earlier EXPAND handled by this instance.
					if(cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}	else if(playlist != null) {
						// Broadcast success
						if(playlist != null) {
							Intent callerIntent = new Intent();
							callerIntent.setAction("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.broadcast.PLAYLIST_LOADED");
							callerIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending so receivers reading getCurrentPlaylist get this
							// playlist.
							setCurrentPlaylist(playlist);
							callerIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(callerIntent);
						}
					} else {
						// Broadcast failure
						Intent callerIntent = new Intent();
						callerIntent.setAction("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						callerIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left, which can be STALE, NOT_FOUND,
						// ERROR_LOADING or LOADING.
						callerIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS", status.name());
						callerIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(callerIntent);
					}
				}	else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				boolean saveAfterExpanding = false;

				// Playlist contains template for entries, construct full playlist using template values
				Playlist template = Radio41662_PlaylistManager.getCurrentPlaylist();
				if(template != null) {
					String templateId = template.getId();
			 		// Absent extras give id 0, and getStringArray throws
			 		// Resources.NotFoundException for it.
			 		int filesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", 0);
			 		int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", 0);
			 		int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			 		int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
					// Also true for a null filename; the save then fails in savePlaylist and
					// broadcasts ERROR_SAVING.
					if(!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					Playlist playlist = null;
				
		  		// A cancel that arrived before this point skips building entirely.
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
				      	// Template fields and tracks come first, then the resource arrays add
				      	// tracks entry by entry.
				      	playlist = expander.setDescription(template.getDescription()).with(template.getAuthor()).with(template.getImageUrl()).with(template.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
			      	}
			  		}
					}
					
					// Checking the status avoids a second CANCELLED_EXPANDING broadcast when the
					// cancelled flag already produced one.
					if(status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled()) {
				 		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				 		broadcastError(null, templateId);
					} else if(playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
			  		// Broadcast success
						if(playlist != null) {
							Intent callerIntent = new Intent();
							callerIntent.setAction("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							callerIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							callerIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(callerIntent);
						}
						// Saved after the EXPANDED broadcast, so SAVING and SAVED or ERROR_SAVING
						// follow it.
						if(saveAfterExpanding)
							savePlaylist(playlist, filename);
			  	} else if(status != PlaylistStatus.CANCELLED_EXPANDING) {
			  		setStatus(PlaylistStatus.ERROR_EXPANDING);
			  		broadcastError(null, templateId);
			  	}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null current playlist makes savePlaylist report ERROR_SAVING.
				savePlaylist(Radio41662_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME"));
			} else if("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.action.CANCEL".equals(action)) {
				// Do nothing here	
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();
			if("com.mivorio.dev315366.app300122.Radio41662.PlaylistManager.action.CANCEL".equals(action)) {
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
