/*
 * An IntentService that loads, expands and saves one shared playlist, processing queued intents
 * one at a time on its worker thread. LOAD reads a file through a PlaylistStore and keeps it in
 * the static currentPlaylist if it is within the allowed age. EXPAND rebuilds the current playlist
 * through a PlaylistBuilder with tracks from four string-array resources and may save it. SAVE
 * writes the current playlist. Every step goes through setStatus, which keeps the status in a
 * field and in SharedPreferences for the static readStatus-based queries. Outcomes are reported by
 * broadcast, and CANCEL is acted on in onStartCommand on the main thread.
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

/** 
 * An {@link IntentService} subclass for accessing playlists.
 */
public class Radio41660_PlaylistManager extends IntentService {
	
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
	 * broadcastError reports its current value, so it must be set before each error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Once a CANCEL arrives this stays true, because nothing here resets it.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the store of the latest load or save; cancel paths on the main thread flip its state.
	 */
	private volatile PlaylistStore playlistStorage;
	private volatile PlaylistBuilder expander;
	/**
	 * Static state shared across service instances and with callers via getCurrentPlaylist and
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
    public Radio41660_PlaylistManager() {
        super("Radio41660_PlaylistManager");
    }

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

    /**
     * Yields null on cancel, failure, stale data, a missing file or an IOException. For example,
     * with maxAgeMillis 3600000 and a header written 90 minutes ago, age is 5400000, which exceeds
     * the limit, so STALE is set and null returned. A non-positive limit accepts any age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist playlist = null;
    	playlistStorage = new PlaylistStore();

		if (playlistStorage != null) {
			try {
				// Read before loadHeader so the header read time is not added to the age.
				long now = System.currentTimeMillis();
				playlistStorage.loadHeader(this, filename);
				// A cancelled or failed store leaves status untouched, so it stays at the caller's
				// LOADING.
				if (playlistStorage.isCancelled() || playlistStorage.isFailed()) {
					// cancelled or failed
				} else {
					long age = now - playlistStorage.timestamp;
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						// loaded OK
						playlist = playlistStorage.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) { 
        		// This catch must stay ahead of the IOException one because FileNotFoundException
        		// extends it.
        		setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
        		setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
    }

	/**
	 * Falls back to UNKNOWN if no status was stored. An unrecognized stored name makes valueOf
	 * throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Null or empty input gives ERROR_SAVING and an ERROR broadcast. A successful save gives SAVED
	 * and a PLAYLIST_SAVED broadcast, and an IOException gives ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
    	if (playlist == null || filename == null || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
    	} else {
    		setStatus(PlaylistStatus.SAVING);
    		playlistStorage = new PlaylistStore(playlist);
			if (playlistStorage != null) {
				try {
					playlistStorage.save(this, filename);
		    		setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
		    		setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
    	}
	}

	/**
	 * The field is updated before the preference, and commit blocks until written, so later
	 * readStatus calls see this value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
        		editor.putString("STATUS", newStatus.name());
        		editor.commit();
            }
        } 
	}

	/**
	 * Optional extras are omitted when null, so receivers may get only STATUS.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING makes both isSaving and isLoading return true.
	 */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Skipped while SAVING so destroying the service does not mark an ongoing save as
		// cancelled.
		if (status != PlaylistStatus.SAVING && playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())) {
			playlistStorage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Executes on the main thread before the intent is queued, so it can reach a store or
		// builder the worker is using. The queued CANCEL is then a no-op in onHandleIntent.
		if (intent != null && "com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (playlistStorage != null) {
				playlistStorage.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.action.LOAD".equals(action)) {
        		setStatus(PlaylistStatus.LOADING);
            	Playlist playlist = null;
         		String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
         		// Falls back to 86400000 ms, one day, when no maximum age is given.
         		long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
         		if (filename == null || "".equals(filename)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
        			broadcastError(filename, null);
         		} else {
         			playlist = loadPlaylist(filename, maxAgeMillis);
            		// Checked before the null test, so cancellation takes priority over a
            		// successfully read playlist.
            		if (cancelled || (playlistStorage != null && playlistStorage.isCancelled()) || (expander != null && expander.isCancelled())) {
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
            			broadcastError(filename, null);
            		} else if (playlist == null) {
    					Intent broadcastIntent = new Intent();
    					broadcastIntent.setAction("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    					broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS", status.name());
    					broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
    					sendBroadcast(broadcastIntent);
         			} else if (playlist != null) {
         				// OK
    					Intent broadcastIntent = new Intent();
    					broadcastIntent.setAction("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.broadcast.PLAYLIST_LOADED");
    					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    					// Assigned before sendBroadcast, so a receiver sees the loaded playlist
    					// through getCurrentPlaylist.
    					currentPlaylist = playlist;
    					broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
    					sendBroadcast(broadcastIntent);
         			}
         		}
            } else if ("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.action.EXPAND".equals(action)) {
        		setStatus(PlaylistStatus.EXPANDING);
        		Playlist oldPlaylist = currentPlaylist;
        		if (oldPlaylist != null) {
	        		Playlist newPlaylist = null;
            		String oldPlaylistId = oldPlaylist.getId();
	        		// Each missing resource id defaults to 0, and getStringArray throws
	        		// Resources.NotFoundException for an unknown id. That exception is not caught
	        		// here.
	        		int filesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", 0);
	        		int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", 0);
	        		int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	        		int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	        		String newPlaylistFilename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
	        		boolean saveAfterExpanding = false;
	        		// Only an empty filename turns saving off here. A null one still reaches
	        		// savePlaylist, which reports ERROR_SAVING.
	        		if (!"".equals(newPlaylistFilename)) {
		        		saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	        		}
	        		if (cancelled) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError(null, oldPlaylist.getId());
	        		} else if (oldPlaylist != null) {
	        			Resources resources = getResources();
	        			if (resources != null) {
			        		expander = new PlaylistBuilder(oldPlaylist.getId(), oldPlaylist.getName());
			        		if (expander != null) {
				        		String[] files = resources.getStringArray(filesResId);
				        		String[] titles = resources.getStringArray(titlesResId);
				        		String[] descriptions = resources.getStringArray(descriptionsResId);
				        		String[] trackTypes = resources.getStringArray(trackTypesResId);
			                	// The new playlist copies the old id, name, description, author,
			                	// image URL and tracks, then appends the tracks built from the
			                	// resource arrays.
			                	newPlaylist = expander.setDescription(oldPlaylist.getDescription()).
			        	       		with(oldPlaylist.getAuthor()).
			        	       		with(oldPlaylist.getImageUrl()).
			        	       		with(oldPlaylist.getTracks()).
			        	       		addTracks(files, titles, descriptions, trackTypes).
			        	       		build();
			        		}
	        			}
	        		}
	        		// A builder cancelled during build is reported as CANCELLED_EXPANDING even if
	        		// build returned a playlist.
	        		if (expander != null && expander.isCancelled()) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError(null, oldPlaylistId);
	        		} else if (newPlaylist != null) {
	            		setStatus(PlaylistStatus.EXPANDED);
	 		        	if (newPlaylist != null) {
	    					Intent broadcastIntent = new Intent();
	    					broadcastIntent.setAction("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    					currentPlaylist = newPlaylist;
	    					broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
	    					sendBroadcast(broadcastIntent);
			        	}
		        		// The save happens only after the EXPANDED broadcast, moving status on to
		        		// SAVING and then to SAVED or ERROR_SAVING.
		        		if (saveAfterExpanding) {
		        			savePlaylist(newPlaylist, newPlaylistFilename);
		        		}
	        		} else if (!cancelled) {
	            		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        			broadcastError(null, oldPlaylistId);
	        		}
        		} else {
            		// Reached when currentPlaylist is null, so no playlist id can be attached.
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
        		}
            } else if ("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.action.SAVE".equals(action)) {
        		// savePlaylist sets SAVING again, or ERROR_SAVING if the playlist or filename is
        		// missing.
        		setStatus(PlaylistStatus.SAVING);
            	savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev315366.app300122.Radio41660.PlaylistManager.action.CANCEL".equals(action)) {
            	// handled in onStartCommand
            }
        }
    }
}
