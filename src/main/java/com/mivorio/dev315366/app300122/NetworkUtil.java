package com.mivorio.dev315366.app300122;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks for callers that hold no Context. AudioCacheService.onCreate hands over the
 * application context; its callers (the service and the screen's cache sync, which needs the bound
 * service) run after that.
 */
final class NetworkUtil {
    private static Context context;

    static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    /** True when a network is connected. */
    static boolean isAvailable() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static boolean isOnline() {
        return isAvailable();
    }

    /** Queued tracks are fetched only over an unmetered network (Wi-Fi or Ethernet, not roaming). */
    static boolean canDownload() {
        return isAvailable() && !UrlUtils.isOnMeteredConnection(context);
    }
}
