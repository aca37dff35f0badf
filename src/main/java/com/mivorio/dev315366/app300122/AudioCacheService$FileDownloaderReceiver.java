/*
 * Copies FileDownloader progress into the service's cache states and sends it on under the
 * AudioCache actions. Each branch first drops intents whose FROM_URI is empty or is not an item of
 * service.cache, so only downloads for known items change state. DOWNLOADING and DOWNLOADED are
 * sent on with the target path. CANCELLED only changes the state, and ERROR changes the state and
 * sends an error broadcast.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(final AudioCacheService service)
    {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();

        // This check stands apart from the chain below. An intent carries only one action, so at
        // most one branch runs.
        if ("com.mivorio.dev315366.app300122.FileDownloader.broadcast.DOWNLOADING".equals(action))
        {
            String fromUrl = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.FROM_URI");
            if (fromUrl == null || fromUrl.length() <= 0 || !service.cache.hasItem(fromUrl)) return;
            String filePath = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.TO_PATH");
            service.cache.setItem(fromUrl, CacheState.DOWNLOADING);
            service.broadcastDownloading(fromUrl, filePath);
        }

        if ("com.mivorio.dev315366.app300122.FileDownloader.broadcast.DOWNLOADED".equals(action))
        {
            String fromUrl = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.FROM_URI");
            if (fromUrl == null || fromUrl.length() <= 0 || !service.cache.hasItem(fromUrl)) return;
            String filePath = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.TO_PATH");
            // Availability is set first, so the item is already marked available by the time its
            // state becomes DOWNLOADED.
            service.cache.setAvailable(fromUrl, true);
            service.cache.setItem(fromUrl, CacheState.DOWNLOADED);
            // Passed on from the downloader's broadcast, and false when the extra is absent.
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
            service.broadcastDownloaded(fromUrl, filePath, autoplay);
        } else if ("com.mivorio.dev315366.app300122.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            String fromUrl = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.FROM_URI");
            if (fromUrl == null || fromUrl.length() <= 0 || !service.cache.hasItem(fromUrl)) return;
            // No AudioCache broadcast follows a cancel; only the cache state changes.
            service.cache.setItem(fromUrl, CacheState.CANCELLED);
        } else if ("com.mivorio.dev315366.app300122.FileDownloader.broadcast.ERROR".equals(action))
        {
            String fromUrl = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.FROM_URI");
            if (fromUrl == null || fromUrl.length() <= 0 || !service.cache.hasItem(fromUrl)) return;
            service.cache.setItem(fromUrl, CacheState.ERROR);
            String error = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
            // With no message, a plain ERROR with an empty FILE is sent. A message, when present,
            // goes out with the URL as FILE.
            if (error == null || error.length() <= 0)
            {
                service.broadcastError();
            } else
            {
                service.broadcastErrorMessage(fromUrl, error);
            }
        }
    }
}
