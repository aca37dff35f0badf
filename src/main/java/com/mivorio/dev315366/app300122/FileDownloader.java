package com.mivorio.dev315366.app300122;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time, and reports to AudioCacheService by
 * broadcast: DOWNLOADING when the transfer starts, then DOWNLOADED (with AUTOPLAY), CANCELLED or
 * ERROR (with ERROR_MESSAGE). The file is written beside TO_PATH and renamed when complete, so
 * TO_PATH only ever holds a whole file; without OVERWRITE an existing one is kept. A CANCEL intent
 * stops the running download of its FROM_URI.
 */
public class FileDownloader extends IntentService {
    private static final String P = "com.mivorio.dev315366.app300122.";
    private static final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Marked here, on the main thread, since the worker is busy with the download to stop.
        if (intent != null && (P + "FileDownloader.action.CANCEL").equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra(P + "extra.FROM_URI"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra(P + "extra.FROM_URI");
        // A cancel reaches the worker after the download it stopped: its mark is spent.
        cancelled.remove(url);
        if ((P + "FileDownloader.action.CANCEL").equals(intent.getAction())) return;
        String path = intent.getStringExtra(P + "extra.TO_PATH");
        File file = new File(path);
        Intent result = new Intent(P + "FileDownloader.broadcast.DOWNLOADED");
        result.putExtra(P + "extra.AUTOPLAY", intent.getBooleanExtra(P + "extra.AUTOPLAY", false));
        if (intent.getBooleanExtra(P + "extra.OVERWRITE", false) || !file.exists()) {
            File part = new File(path + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("Accept", intent.getStringExtra(P + "extra.ACCEPT_HEADER"));
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                    String type = String.valueOf(connection.getContentType());
                    ArrayList<String> refused = intent.getStringArrayListExtra(P + "extra.UNACCEPTABLE_MIME_TYPES");
                    for (int i = 0; refused != null && i < refused.size(); i++) {
                        if (type.startsWith(refused.get(i))) throw new IOException("Not audio: " + type);
                    }
                    send(new Intent(P + "FileDownloader.broadcast.DOWNLOADING"), url, path);
                    byte[] buffer = new byte[8192];
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        for (int n; (n = in.read(buffer)) != -1 && !cancelled.contains(url); ) out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                if (cancelled.remove(url)) {
                    part.delete();
                    result.setAction(P + "FileDownloader.broadcast.CANCELLED");
                } else if (!part.renameTo(file)) {
                    throw new IOException("Cannot write " + path);
                }
            } catch (IOException e) {
                part.delete();
                result.setAction(P + "FileDownloader.broadcast.ERROR");
                result.putExtra(P + "extra.ERROR_MESSAGE", String.valueOf(e.getMessage()));
            }
        }
        send(result, url, path);
    }

    private void send(Intent intent, String url, String path) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(P + "extra.FROM_URI", url);
        intent.putExtra(P + "extra.TO_PATH", path);
        sendBroadcast(intent);
    }
}
