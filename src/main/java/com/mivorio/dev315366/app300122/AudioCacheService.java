/*
 * Runs the audio cache as an Android service. It holds an AudioCache, answers AudioCache calls by
 * delegating to it, and drives helper services by intent: FileDownloader for downloads, and
 * AudioCacheLoader and AudioCacheSaver for the whole cache. Their replies come back through the
 * three receivers registered in onCreate, which update the loading, saving and pending fields. A
 * new load waits until the current cache has been saved, with pendingLoad holding the next file
 * and pendingSave the current one. Results go out as AudioCache.broadcast intents.
 */
package com.mivorio.dev315366.app300122;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache
{
    private final Handler handler = new Handler();
    /**
     * The loader receiver replaces this when a load completes, and onDestroy sets it to null.
     * Every delegating method below checks for null.
     */
    AudioCache cache;
    boolean loading;
    boolean saving;
    /**
     * Names of the file being loaded or saved right now, empty when idle. A request for the same
     * name is skipped until its reply arrives.
     */
    String loadingName;
    String savingName;
    /**
     * File waiting to be loaded once the current save finishes; empty means none.
     */
    String pendingLoad = "";
    /**
     * File the current cache was loaded from. It is set on LOADED and used as the save target
     * before another load and in onDestroy.
     */
    String pendingSave = "";
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Set by addListener. The cache's own listeners are attached in onCreate and by the loader
     * receiver instead.
     */
    CacheStateListener stateListener;

    public AudioCacheService()
    {
        super();
        cache = new AudioCacheMap();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate()
    {
        // The constructor already made a cache; this also replaces a null one or
        // AudioCacheMap.EMPTY.
        if (cache == null || cache == AudioCacheMap.EMPTY)
        {
            cache = new AudioCacheMap();
        }
        cache.addListener(new ServiceStateListener(this));
        NetworkUtil.setContext(this);

        // Each receiver is created and registered only when its field is null. onDestroy
        // unregisters them and sets the fields back to null.
        if (downloaderReceiver == null)
        {
            IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev315366.app300122.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev315366.app300122.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.mivorio.dev315366.app300122.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev315366.app300122.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
            {
                registerAppReceiver(downloaderReceiver, downloaderFilter);
            }
        }

        if (saverReceiver == null)
        {
            IntentFilter saverFilter = new IntentFilter("com.mivorio.dev315366.app300122.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.mivorio.dev315366.app300122.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.mivorio.dev315366.app300122.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null)
            {
                registerAppReceiver(saverReceiver, saverFilter);
                saving = false;
                savingName = "";
            }
        }

        if (loaderReceiver == null)
        {
            IntentFilter loaderFilter = new IntentFilter("com.mivorio.dev315366.app300122.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.mivorio.dev315366.app300122.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.mivorio.dev315366.app300122.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null)
            {
                registerAppReceiver(loaderReceiver, loaderFilter);
                loading = false;
                loadingName = "";
            }
        }
    }

    /**
     * From Android 13 a receiver registered at runtime must say whether it is exported.
     * RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out, and older versions use the
     * two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else
        {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        final String action = intent.getAction();

        // START and SET_ITEM are accepted but do nothing. Every command returns START_NOT_STICKY,
        // so the system does not restart the service with these intents after killing it.
        if (action.equals("com.mivorio.dev315366.app300122.AudioCache.action.START"))
        {
            //do nothing
        } else if (action.equals("com.mivorio.dev315366.app300122.AudioCache.action.SAVE_CACHE"))
        {
            String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.FILENAME");
            // A missing or empty FILENAME falls back to the default cache file, the same in
            // SAVE_CACHE and LOAD_CACHE.
            if (filename == null || filename.length() == 0)
            {
                filename = "com.mivorio.dev315366.app300122_cache.dat";
            }
            saveCache(filename);
        } else if (action.equals("com.mivorio.dev315366.app300122.AudioCache.action.LOAD_CACHE"))
        {
            String filename = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.FILENAME");
            if (filename == null || filename.length() == 0)
            {
                filename = "com.mivorio.dev315366.app300122_cache.dat";
            }
            // LOAD_CACHE loads at once and does not wait for a save the way requestLoad does.
            loadCache(filename);
        } else if (action.equals("com.mivorio.dev315366.app300122.AudioCache.action.SET_ITEM"))
        {
            //do nothing
        } else if (action.equals("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD"))
        {
            String url = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev315366.app300122.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
            download(url, overwrite, autoplay);
        } else if (action.equals("com.mivorio.dev315366.app300122.AudioCache.action.DELETE"))
        {
            String url = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.FROM_URI");
            deleteCachedFile(url);
        }
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    @Override
    public void onDestroy()
    {
        if (downloaderReceiver != null)
        {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null)
        {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // Clearing savingName here lets the saveCache call below pass its duplicate check,
            // even if a save of the same file was still running.
            saving = false;
            savingName = "";
        }
        if (loaderReceiver != null)
        {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingName = "";
        }
        // This must run before cache is set to null, because saveCache does nothing without a
        // cache. With nothing loaded, pendingSave is empty and no save starts.
        saveCache(pendingSave);
        if (cache != null)
        {
            cache.addListener(null);
        }
        cache = null;
    }

    private void saveCache(String file)
    {
        // Skips when a save of this same file is already in flight. A save of another file starts
        // anyway and replaces savingName.
        if (file == null || file.length() == 0) return;
        if (cache != null && !file.equals(savingName))
        {
            final Intent saverIntent = new Intent(this, AudioCacheSaver.class);
            // The cache travels as a parcelable extra, so it must be an AudioCacheMap here or the
            // cast throws.
            saverIntent.putExtra("com.mivorio.dev315366.app300122.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            saverIntent.putExtra("com.mivorio.dev315366.app300122.extra.FILENAME", file);
            saving = true;
            savingName = file;
            startService(saverIntent);
        }
    }

    /**
     * Package-private so the saver receiver can start a deferred load. The loaded cache only
     * arrives later, through the LOADED broadcast.
     */
    void loadCache(String file)
    {
        if (file == null || file.length() == 0) return;
        if (cache != null && !file.equals(loadingName))
        {
            final Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
            loaderIntent.putExtra("com.mivorio.dev315366.app300122.extra.FILENAME", file);
            loading = true;
            loadingName = file;
            startService(loaderIntent);
            // Clears the queued load once it has actually been started.
            if (file.equals(pendingLoad))
            {
                pendingLoad = "";
            }
        }
    }

    /**
     * Loads a file only after the current cache has been saved back. Example: with a.dat loaded,
     * pendingSave is a.dat, so requestLoad("b.dat") stores b.dat in pendingLoad and saves a.dat,
     * and the saver receiver loads b.dat when that save ends. With nothing loaded yet the load
     * starts at once. Asking for the file already loaded just drops any queued load.
     */
    public void requestLoad(String file)
    {
        if (file == null || file.length() <= 0) return;
        if (pendingSave == null || pendingSave.length() == 0)
        {
            loadCache(file);
        } else
        {
            if (!file.equals(pendingSave))
            {
                pendingLoad = file;
                saveCache(pendingSave);
            } else
            {
                pendingLoad = "";
            }
        }
    }

    /**
     * Stores a single listener on the service, replacing any earlier one; it is not passed to the
     * underlying cache.
     */
    @Override
    public void addListener(CacheStateListener listener)
    {
        this.stateListener = listener;

    }

    /**
     * The AudioCache methods below delegate to the held cache. Once onDestroy has set it to null,
     * they fall back to false, an empty item, NONE or an empty string.
     */
    @Override
    public boolean isPending(String itemUri)
    {
        return cache != null && cache.isPending(itemUri);
    }

    @Override
    public boolean hasItem(String itemUri)
    {
        return cache != null && cache.hasItem(itemUri);
    }

    @Override
    public CacheItem getItem(String itemUri)
    {
        return (cache != null) ? cache.getItem(itemUri) : CacheItem.empty();
    }

    @Override
    public CacheState getState(String itemUri)
    {
        return (cache != null) ? cache.getState(itemUri) : CacheState.NONE;
    }

    @Override
    public void setPriority(String itemUri, int newPriority)
    {
        if (cache != null) cache.setPriority(itemUri, newPriority);
    }

    @Override
    public void setAvailable(String itemUri, boolean isAvailable)
    {
        if (cache != null) cache.setAvailable(itemUri, isAvailable);
    }

    @Override
    public void putItem(String url, int priority, CacheState state)
    {
        if (cache != null) cache.putItem(url, priority, state);
    }

    @Override
    public void setItem(String url, CacheState state)
    {
        if (cache != null) cache.setItem(url, state);
    }

    @Override
    public String getLocalPath(String itemUri)
    {
        return (cache != null) ? cache.getLocalPath(itemUri) : "";
    }

    @Override
    public void setPath(String itemUri, String path)
    {
        if (cache != null) cache.setPath(itemUri, path);
    }

    @Override
    public String getFileName(String itemUri)
    {
        return (cache != null) ? cache.getFileName(itemUri) : "";
    }

    @Override
    public String getUrl(String itemUri)
    {
        return (cache != null) ? cache.getUrl(itemUri) : "";
    }

    @Override
    public String getRootPath()
    {
        return (cache != null) ? cache.getRootPath() : "";
    }

    /**
     * The broadcast helpers below tag each intent with CATEGORY_DEFAULT, which the receiver
     * filters in this service also require, and send it with sendBroadcast.
     */
    void broadcastLoaded(String file)
    {
        final Intent loadedIntent = new Intent();
        loadedIntent.setAction("com.mivorio.dev315366.app300122.AudioCache.broadcast.LOADED");
        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadedIntent.putExtra("com.mivorio.dev315366.app300122.extra.FILENAME", file);
        sendBroadcast(loadedIntent);
    }

    void broadcastDownloading(String fromUrl, String filePath)
    {
        final Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev315366.app300122.AudioCache.broadcast.DOWNLOADING");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", fromUrl);
        errorIntent.putExtra("com.mivorio.dev315366.app300122.extra.TO_PATH", filePath);
        sendBroadcast(errorIntent);
    }

    void broadcastSaved(String file)
    {
        final Intent savedIntent = new Intent();
        savedIntent.setAction("com.mivorio.dev315366.app300122.AudioCache.broadcast.SAVED");
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra("com.mivorio.dev315366.app300122.extra.FILENAME", file);
        sendBroadcast(savedIntent);
    }

    void broadcastCancelled(String file)
    {
        final Intent cancelledIntent = new Intent();
        cancelledIntent.setAction("com.mivorio.dev315366.app300122.AudioCache.broadcast.CANCELLED");
        cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cancelledIntent.putExtra("com.mivorio.dev315366.app300122.extra.FILENAME", file);
        sendBroadcast(cancelledIntent);
    }

    void broadcastDownloaded(String fromUrl, String filePath, boolean autoplay)
    {
        final Intent downloadIntent = new Intent();
        downloadIntent.setAction("com.mivorio.dev315366.app300122.AudioCache.broadcast.DOWNLOADED");
        downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", fromUrl);
        downloadIntent.putExtra("com.mivorio.dev315366.app300122.extra.TO_PATH", filePath);
        downloadIntent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", autoplay);
        sendBroadcast(downloadIntent);
    }

    /**
     * Returns true when the file was already present or a download was handed to FileDownloader.
     * Returns false for a missing url, no cache or no network.
     */
    public boolean download(String url, boolean overwrite, boolean autoplay)
    {
        if (cache == null || url == null || url.length() <= 0) return false;
        // Reuse needs all three: overwrite off, isPending true for the url, and a file at its
        // local path. Example: overwrite false with the file on disk gives READY and
        // ALREADY_IN_CACHE without any network check.
        final boolean exists = !overwrite && cache.isPending(url) && new File(cache.getLocalPath(url)).exists();
        if (exists)
        {
            cache.setItem(url, CacheState.READY);
            final Intent downloadedIntent = new Intent();
            downloadedIntent.setAction("com.mivorio.dev315366.app300122.AudioCache.broadcast.ALREADY_IN_CACHE");
            downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            downloadedIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", url);
            final String filePath = cache.getLocalPath(url);
            downloadedIntent.putExtra("com.mivorio.dev315366.app300122.extra.TO_PATH", filePath);
            downloadedIntent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", autoplay);
            sendBroadcast(downloadedIntent);
            return true;
        } else
        {
            // The network is checked only on this path, so a file already on disk is served
            // offline.
            if (!NetworkUtil.isAvailable()) return false;
            // Queued before the request is sent. The downloader receiver later moves the state to
            // DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
            cache.setItem(url, CacheState.QUEUED);
            new File(cache.getRootPath()).mkdirs();
            // The value stored with setPath is whatever getUrl returns for this key, and TO_PATH
            // is then read back through getLocalPath.
            String filePath = this.cache.getUrl(url);
            this.cache.setPath(url, filePath);
            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", url);
            intent.putExtra("com.mivorio.dev315366.app300122.extra.TO_PATH", this.cache.getLocalPath(url));
            intent.putExtra("com.mivorio.dev315366.app300122.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", autoplay);
            intent.putExtra("com.mivorio.dev315366.app300122.extra.OVERWRITE", overwrite);
            ArrayList<String> nonAudio = new ArrayList<String>();
            nonAudio.add("text/html");
            intent.putStringArrayListExtra("com.mivorio.dev315366.app300122.extra.UNACCEPTABLE_MIME_TYPES", nonAudio);
            startService(intent);
        }
        return true;
    }

    /**
     * Three ERROR variants share one action. broadcastError sends an empty FILE,
     * broadcastFileError a given file, and broadcastErrorMessage a URL plus ERROR_MESSAGE.
     */
    void broadcastFileError(String file)
    {
        final Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev315366.app300122.AudioCache.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev315366.app300122.extra.FILE", file);
        sendBroadcast(errorIntent);
    }

    void broadcastErrorMessage(String url, String error)
    {
        final Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev315366.app300122.AudioCache.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE", error);
        errorIntent.putExtra("com.mivorio.dev315366.app300122.extra.FILE", url);
        sendBroadcast(errorIntent);
    }

    void broadcastDeleted(String fromUrl, String filePath)
    {
        final Intent downloadIntent = new Intent();
        downloadIntent.setAction("com.mivorio.dev315366.app300122.AudioCache.broadcast.DELETED");
        downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", fromUrl);
        downloadIntent.putExtra("com.mivorio.dev315366.app300122.extra.TO_PATH", filePath);
        sendBroadcast(downloadIntent);
    }

    /**
     * Publishes a cache state change as STATUS_CHANGE, with the enum constant's name as STATUS and
     * the URL as FILE.
     */
    void handleStateChange(String url, CacheState state)
    {
        final Intent statusIntent = new Intent();
        statusIntent.setAction("com.mivorio.dev315366.app300122.AudioCache.broadcast.STATUS_CHANGE");
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        statusIntent.putExtra("com.mivorio.dev315366.app300122.extra.STATUS", state.name());
        statusIntent.putExtra("com.mivorio.dev315366.app300122.extra.FILE", url);
        sendBroadcast(statusIntent);
    }

    void broadcastError()
    {
        final Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev315366.app300122.AudioCache.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev315366.app300122.extra.FILE", "");
        sendBroadcast(errorIntent);
    }

    public void cancelDownload(String uri)
    {
        if (cache == null) return;
        if (uri == null || uri.length() <= 0) return;
        CacheState state = cache.getState(uri);
        // Only an item in DOWNLOADING is cancelled. A QUEUED item, or one in any other state, is
        // left as it is and nothing is sent.
        if (state == CacheState.DOWNLOADING)
        {
            final Intent cancelIntent = new Intent("com.mivorio.dev315366.app300122.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
            cancelIntent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", uri);
            startService(cancelIntent);
        }
    }

    /**
     * Returns false with no cache, an empty uri, no network or an item that is not pending. Once
     * these checks pass it returns true, even when the stored path is empty and nothing is done.
     */
    public boolean deleteCachedFile(String uri)
    {
        if (cache == null || uri == null || uri.length() <= 0) return false;
        if(!NetworkUtil.isAvailable() || !cache.isPending(uri))
        {
            return false;
        }
        String path = cache.getLocalPath(uri);
        if (path != null && path.length() > 0)
        {
            final File file = new File(path);

            if (file.exists())
            {
                // An existing file is handed to FileExistsTask with a CacheDeleteCallback for this
                // uri and path, so the outcome is handled there rather than here.
                new FileExistsTask(new CacheDeleteCallback(this, uri, path)).execute(path);
            } else
            {
                // With no file on disk, the item is marked unavailable and reset to READY straight
                // away.
                cache.setAvailable(uri, false);
                cache.setItem(uri, CacheState.READY);
            }
        }
        return true;
    }
}
