/*
 * Static URL and network helpers. resolveUrl makes a reference absolute against a base, the two
 * network checks read the active NetworkInfo, and isReachable probes with an HTTP HEAD request.
 * Caught failures come back as "" or false.
 */
package com.mivorio.dev315366.app300122;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class UrlUtils {
    public static String resolveUrl(String str, String str2) {
        if (str == null) {
            return "";
        }
        // Absolute http, https and rtsp references, matched in any case, are returned unchanged;
        // the length checks keep substring in range.
        if ((str.length() > 4 && "http:".equalsIgnoreCase(str.substring(0, 5))) || ((str.length() > 5 && "https:".equalsIgnoreCase(str.substring(0, 6))) || (str.length() > 4 && "rtsp:".equalsIgnoreCase(str.substring(0, 5))))) {
            return str;
        }
        try {
            // Other references are resolved against str2 by URI rules, so "b/c.mp3" against a base
            // ending in "/a/list.m3u" ends in "/a/b/c.mp3". A syntax error, or a result URLUtil
            // rejects, gives "".
            URI resolve = new URI(str2).resolve(new URI(str));
            if (resolve != null) {
                str = resolve.toString();
                if (!URLUtil.isValidUrl(str)) {
                    str = "";
                }
            } else {
                str = "";
            }
            return str;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return "";
        }
    }

    // True when connected, but not over a non-roaming Wi-Fi or Ethernet network
    public static boolean isOnMeteredConnection(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A non-roaming network of type 9 or 1 is never metered. Any other case, including
        // roaming, counts as metered only when an active network is connected.
        if (info != null && !info.isRoaming() && (info.getType() == 9 || info.getType() == 1)) {
            return false;
        }
        NetworkInfo current = getActiveNetworkInfo(context);
        return current != null && current.isConnected();
    }

    // True when connected over a non-roaming Wi-Fi or Ethernet network
    public static boolean isOnUnmeteredNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && !isOnMeteredConnection(context);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        return ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
    }

    public static boolean isReachable(String url) {
        boolean reachable = false;
        if (url != null && url.length() > 0) {
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URI(url).toURL().openConnection();
                int responseCode;
                try {
                    httpURLConnection.setRequestMethod("HEAD");
                    responseCode = httpURLConnection.getResponseCode();
                } catch (Throwable th) {
                    httpURLConnection.disconnect();
                    throw th;
                }
                // Only 200 counts, so 204 or 404 give false. A relative url fails in toURL with
                // IllegalArgumentException and also gives false.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reachable = true;
                }
                httpURLConnection.disconnect();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (MalformedURLException e2) {
                e2.printStackTrace();
            } catch (IOException e3) {
                e3.printStackTrace();
            } catch (IllegalArgumentException e4) {
                e4.printStackTrace();
            }
        }
        return reachable;
    }
}
