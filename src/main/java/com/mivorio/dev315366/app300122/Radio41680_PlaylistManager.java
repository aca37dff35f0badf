/*
 * Loads a playlist from a file, expands the current playlist with tracks from string-array
 * resources, or saves it, handling LOAD, EXPAND and SAVE intents one at a time on the
 * IntentService worker thread and reporting each outcome as a broadcast. The static
 * currentPlaylist is the playlist shared with other classes: a successful load or expansion
 * replaces it, and SAVE and EXPAND read it. Each step records a PlaylistStatus in a field and in
 * private shared preferences, so other components can query progress through readStatus and the
 * is... helpers. CANCEL is acted on in onStartCommand on the main thread, so it can reach a store
 * or builder that the worker thread is still using.
 */
package com.mivorio.dev315366.app300122;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio41680_PlaylistManager extends IntentService
{
	/**
	 * Static, so it outlives any one service instance; the status broadcasts carry only a filename
	 * or id, and receivers read the playlist itself through getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null; 
	
	/**
	 * The store of the load or save in progress, kept in a field so onStartCommand and onDestroy,
	 * which run on the main thread, can mark it cancelled; volatile for the same cross-thread
	 * access.
	 */
	private volatile PlaylistStore playlistFile;
	/**
	 * Builder of the latest EXPAND, kept so CANCEL and onDestroy can cancel it during build.
	 */
	private volatile PlaylistBuilder playlistExpander;
	/**
	 * Set by CANCEL and never cleared in this class, so every later LOAD or EXPAND handled by the
	 * same instance reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value passed to setStatus; error broadcasts and onDestroy read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Radio41680_PlaylistManager()
	{
		super("Radio41680_PlaylistManager");
	}

    static Playlist getCurrentPlaylist()
    {
    	return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
    	currentPlaylist = playlist;
    }
    
    /**
     * Returns UNKNOWN when the preferences are unavailable or hold no STATUS key; valueOf throws
     * IllegalArgumentException for a stored name that is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper)
    {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Must use the same preferences name as setStatus, or status written by the service is
		// never seen here.
		SharedPreferences prefs = wrapper.getSharedPreferences("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager", MODE_PRIVATE);
		if (prefs != null)
		{
	        if (prefs.contains("STATUS"))
	        {
		        String sStatus = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
		        status = PlaylistStatus.valueOf(sStatus);
	        }
		}
		return status;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper wrapper)
    {
    	PlaylistStatus playlistStatus = readStatus(wrapper); 
		return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
    }
    
    static boolean isExpanding(ContextWrapper wrapper)
    {
    	return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper)
    {
    	PlaylistStatus playlistStatus = readStatus(wrapper); 
		return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Updates the field and persists the name with commit, which writes synchronously, so a
     * component that receives the following broadcast already reads the new status from
     * preferences.
     */
    private void setStatus(PlaylistStatus playlistStatus)
	{
		status = playlistStatus;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs != null ? prefs.edit() : null;
		if (editor != null)
		{
			editor.putString("STATUS", playlistStatus.name());
			editor.commit();
		}
	}
	
	/**
	 * Sends the current status as an extra, so callers set the failure status before calling; the
	 * filename and playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(broadcastIntent);
	}
	
	@Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.action.CANCEL".equals(action))
            {
            	cancelled = true;
            	if (playlistFile != null) playlistFile.state = TaskState.CANCELLED;
            	if (playlistExpander != null) playlistExpander.cancel();
            	stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

	@Override
    public void onDestroy()
    {
    	// A store being saved is left running so the write is not marked cancelled; during a load,
    	// a pending or running store is cancelled.
    	if (status != PlaylistStatus.SAVING)
    	{
    		if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) playlistFile.state = TaskState.CANCELLED;
    	}
    	if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
    	{
    		playlistExpander.cancel();
    	}
    	super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent)
	{
        if (intent != null)
        {
        	final String action = intent.getAction();
            if ("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.action.LOAD".equals(action))
            {
            	// Persisted before reading so isLoadingOrExpanding reports true for the whole
            	// load.
            	setStatus(PlaylistStatus.LOADING);
            	Playlist playlist = null;
            	String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
            	long maxAge = intent.getLongExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // defaults to 24 hours
            	// A null or empty filename skips loading and is reported as ERROR_LOADING below.
            	if (filename != null && !"".equals(filename))
            	{
                	playlist = loadPlaylist(filename, maxAge);
	        		// Cancellation is checked before the result, so a playlist that finished
	        		// loading is still discarded if any cancel signal was raised.
	        		if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
	            	{
	            		setStatus(PlaylistStatus.CANCELLED_LOADING);
	            		broadcastError(filename, null);
	            	}
	            	else
	            	{
	            		if (playlist != null)
	            		{
	            			if (playlist != null)
	            			{
		            			Intent broadcastIntent = new Intent();
		                        broadcastIntent.setAction("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.broadcast.PLAYLIST_LOADED");
		                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            			// Replaced before the broadcast so receivers of PLAYLIST_LOADED
		            			// get the new playlist from getCurrentPlaylist; status stays FRESH
		            			// as set by loadPlaylist.
		            			currentPlaylist = playlist;
		                        broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
		                        sendBroadcast(broadcastIntent);
	            			}
	            		}
	            		else
	            		{
	            			// alert UI that loading of a playlist from disk failed
	                        Intent broadcastIntent = new Intent();
	                        broadcastIntent.setAction("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        // Status is STALE, NOT_FOUND or ERROR_LOADING as set by loadPlaylist.
	                        // It is ERROR_LOADING if the file reported failure without throwing.
	                        broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS", status.name());
	                        broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", filename);
	                        sendBroadcast(broadcastIntent);
	            		}
	            	}
            	}
            	else
            	{
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            	}
            }
            else if ("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.action.EXPAND".equals(action))
            {
            	// Set before checking currentPlaylist, so even the no-playlist error passes
            	// through EXPANDING.
            	setStatus(PlaylistStatus.EXPANDING);
            	if (currentPlaylist != null)
            	{
            		Playlist playlist = null;
            		// Captured before building because currentPlaylist is replaced on success;
            		// used as the id in error broadcasts.
            		String playlistId = currentPlaylist.getId();
                	int filesArrayId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", 0);
                	int titlesArrayId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", 0);
                	int descriptionsArrayId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                	int trackTypesArrayId = intent.getIntExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            		String saveFilename = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME");
            		// Saving needs the flag and a non-empty name; a null name passes this test,
            		// and savePlaylist then reports ERROR_SAVING.
            		boolean saveExpandedPlaylist = (!"".equals(saveFilename) && intent.getBooleanExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
            		// A CANCEL received earlier skips building entirely.
            		if (cancelled)
            		{
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, currentPlaylist.getId());
            		}
            		else
            		{
            			if (currentPlaylist != null)
            			{
            				// find resources
            				Resources resources = getResources();
            				if (resources != null)
            				{
                				// Stored in the field before build so a CANCEL arriving on the
                				// main thread during build can reach it.
                				playlistExpander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
                				if (playlistExpander != null)
                				{
	                				// The four arrays come from the caller's resource ids and are
	                				// passed together to addTracks.
	                				String[] filenames = resources.getStringArray(filesArrayId);
	                				String[] titles = resources.getStringArray(titlesArrayId);
	                				String[] descriptions = resources.getStringArray(descriptionsArrayId);
	                				String[] trackTypes = resources.getStringArray(trackTypesArrayId);
	                				// call playlist expander
	                				playlist = playlistExpander
	                    			.setDescription(currentPlaylist.getDescription())
	    							.with(currentPlaylist.getAuthor())
	    			            	.with(currentPlaylist.getImageUrl())
	    			            	.with(currentPlaylist.getTracks())
	    			            	.addTracks(filenames, titles, descriptions, trackTypes)
	    			            	.build();
                				}
            				}
            			}
            		}
            		// The early cancel branch already broadcast its error, so nothing more is
            		// sent.
            		if (status == PlaylistStatus.CANCELLED_EXPANDING)
            		{
            			// cancellation was already reported before expanding
            		}
            		else if (playlistExpander != null && playlistExpander.isCancelled())
                	{
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, playlistId);
                	}
            		else
            		{
                		if (playlist != null)
                		{
                			setStatus(PlaylistStatus.EXPANDED);
                			if (playlist != null)
                			{
                				// alert UI to load a fresh playlist into the playlist widget
               	            	Intent broadcastIntent = new Intent();
               	                broadcastIntent.setAction("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
               	                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
               	            	// Replaced before the broadcast so receivers read the expanded
               	            	// playlist.
               	            	currentPlaylist = playlist;
               	                broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
               	                sendBroadcast(broadcastIntent);
                			}
                			// Saving moves status on to SAVING and then SAVED or ERROR_SAVING, so
                			// after an EXPAND with save the persisted status is not EXPANDED.
                			if (saveExpandedPlaylist)
                			{
                    			savePlaylist(playlist, saveFilename);
                			}
                		}
                		else
                		{
                    		setStatus(PlaylistStatus.ERROR_EXPANDING);
                    		broadcastError(null, playlistId);
                		}
            		}
            	}
            	else
            	{
            		// No current playlist to expand: the error goes out with neither filename nor
            		// id.
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}
            }
            else if ("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.action.SAVE".equals(action))
            {
            	setStatus(PlaylistStatus.SAVING);
            	// A null currentPlaylist or a missing filename ends in ERROR_SAVING inside
            	// savePlaylist.
            	savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME"));               
            }
            else if ("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.action.CANCEL".equals(action))
            {
            	// nothing to do; handled in onStartCommand
            }
        }
	}
    
    /**
     * Reads the file header first and compares its timestamp with now. With maxAge 86400000 and a
     * file written 90000000 ms ago, fileAge exceeds maxAge, so status becomes STALE and null is
     * returned without reading the body. A timestamp in the future (negative age) counts as stale
     * too, and maxAge of 0 or less skips the check. If the header read was cancelled without
     * failing, status stays LOADING and null is returned.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;
		playlistFile = new PlaylistStore();
		try 
		{
			if (playlistFile != null)
			{
				// Taken before loadHeader so the time spent reading the header does not add to the
				// file's age.
				long time = System.currentTimeMillis();
				playlistFile.loadHeader(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed())
				{
					long fileAge = time - playlistFile.timestamp;
					if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// FRESH is set only after readPlaylist returns; if it throws, the catches
						// below set NOT_FOUND or ERROR_LOADING instead.
						playlist = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistFile.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}

	/**
	 * Wraps the playlist in a new store held in playlistFile; the SAVING status set here makes
	 * onDestroy leave that store alone. SAVED and the PLAYLIST_SAVED broadcast happen only if save
	 * returns without throwing.
	 */
	private void savePlaylist(Playlist playlist, String saveFilename)
	{
		if (playlist != null && saveFilename != null && !"".equals(saveFilename))
		{
        	setStatus(PlaylistStatus.SAVING);
    	    playlistFile = new PlaylistStore(playlist);
    		if (playlistFile != null)
    		{
		    	try 
		    	{
	        		playlistFile.save(this, saveFilename);
		        	setStatus(PlaylistStatus.SAVED);
           			Intent broadcastIntent = new Intent();
           			broadcastIntent.setAction("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.broadcast.PLAYLIST_SAVED");
           			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
           			broadcastIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", saveFilename);
           			sendBroadcast(broadcastIntent);
		    	}
		    	catch (IOException ioe)
		    	{
		    		ioe.printStackTrace();
		    		setStatus(PlaylistStatus.ERROR_SAVING);
		    		broadcastError(saveFilename, null);
		    	}
    		}
		}
		else
		{
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(saveFilename, null);
		}
	}
	
}
