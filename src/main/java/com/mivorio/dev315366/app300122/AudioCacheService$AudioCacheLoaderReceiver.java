/*
 * Handles the results of a cache load started by AudioCacheService.loadCache. A result counts only
 * when its FILENAME matches service.loadingName, so late replies for an earlier file are dropped.
 * A LOADED result replaces the service's cache with the parcelled one and records the file so it
 * can be saved back later. CANCELLED and ERROR only report the outcome and clear the loading
 * state.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;
    public AudioCacheService$AudioCacheLoaderReceiver(final AudioCacheService service)
    {
        super();
        this.service = service;
    }
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app300122.AudioCacheLoader.broadcast.LOADED".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.FILENAME");
            if (file != null && file.equals(service.loadingName))
            {
                // Recorded so that requestLoad and onDestroy later save this cache back to the
                // same file.
                service.pendingSave = file;
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev315366.app300122.extra.AUDIO_CACHE");
                if (file.equals(service.pendingLoad))
                {
                    service.pendingLoad = "";
                }
                // The listener is attached to the newly parcelled cache, which replaces the object
                // set up in onCreate.
                service.cache.addListener(new ReceiverStateListener(this));
                service.broadcastLoaded(file);
                service.loading = false;
                service.loadingName = "";
            }
        } else if ("com.mivorio.dev315366.app300122.AudioCacheLoader.broadcast.CANCELLED".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.FILENAME");
            if (file != null && file.equals(service.loadingName))
            {
                service.broadcastCancelled(file);
                service.loading = false;
                service.loadingName = "";
            }
        } else if ("com.mivorio.dev315366.app300122.AudioCacheLoader.broadcast.ERROR".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.FILENAME");
            if (file != null && file.equals(service.loadingName))
            {
                // This error broadcast carries an empty FILE, so listeners cannot tell which load
                // failed.
                service.broadcastError();
                service.loading = false;
                service.loadingName = "";
            }
        }
    }
}
