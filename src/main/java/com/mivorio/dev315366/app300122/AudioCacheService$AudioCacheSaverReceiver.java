/*
 * Handles the outcomes of a save started by AudioCacheService.saveCache. SAVED, CANCELLED and
 * ERROR each count only when their FILENAME equals service.savingName, and each then clears the
 * saving state. All three then start any load that requestLoad held back until the save ended, so
 * a queued load goes ahead even when the save failed.
 */
package com.mivorio.dev315366.app300122;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
    final AudioCacheService service;
    public AudioCacheService$AudioCacheSaverReceiver(final AudioCacheService service)
    {
        super();
        this.service = service;
    }
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app300122.AudioCacheSaver.broadcast.SAVED".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.FILENAME");
            if (file != null && file.equals(service.savingName))
            {
                service.broadcastSaved(file);
                service.saving = false;
                service.savingName = "";
                // Example: with a.dat loaded, requestLoad("b.dat") sets pendingLoad to b.dat and
                // saves a.dat. The SAVED reply for a.dat arrives here and starts loading b.dat.
                if (service.pendingLoad != null && service.pendingLoad.length() > 0)
                {
                    service.loadCache(service.pendingLoad);
                    // loadCache already clears pendingLoad when it starts that file. This line
                    // also clears it when loadCache skipped the file because the same file was
                    // still loading.
                    service.pendingLoad = "";
                }
            }
        } else if ("com.mivorio.dev315366.app300122.AudioCacheSaver.broadcast.CANCELLED".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.FILENAME");
            if (file != null && file.equals(service.savingName))
            {
                service.broadcastCancelled(file);
                service.saving = false;
                service.savingName = "";
                if (service.pendingLoad != null && service.pendingLoad.length() > 0)
                {
                    service.loadCache(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        } else if ("com.mivorio.dev315366.app300122.AudioCacheSaver.broadcast.ERROR".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.FILENAME");
            if (file != null && file.equals(service.savingName))
            {
                service.broadcastError();
                service.saving = false;
                service.savingName = "";
                if (service.pendingLoad != null && service.pendingLoad.length() > 0)
                {
                    service.loadCache(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        }
    }
}
