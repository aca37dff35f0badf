/*
 * Handles each request on the IntentService worker thread: open the track, copy it into a shared
 * audio folder, insert a media-store row, make that row the default sound, then broadcast the
 * result. From Android 10 the row is inserted first and the bytes are written through its uri;
 * before that the file is written first and its path goes into DATA. An IOException or
 * RuntimeException at any of these steps sets ERROR, and the broadcast is sent either way.
 */
package com.mivorio.dev315366.app300122;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Sets the AUDIO_ITEM track as the ringtone, notification or alarm sound (RINGTONE_TYPE, a
 * RingtoneManager TYPE_*). The track, a file shipped in the assets' AUDIO_FOLDER or the track's
 * cached file, is copied into the shared Ringtones, Notifications or Alarms folder and registered
 * with the media store. Then RINGTONE_SET is broadcast, or ERROR when a step fails.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Prefix shared by the extra keys and the broadcast actions, such as P + "ERROR".
     */
    private static final String P = "com.mivorio.dev315366.app300122.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(P + "AUDIO_ITEM");
        // A missing type means ringtone; a value that is none of the three TYPE_* constants still
        // gets the Ringtones folder but all three IS_* flags false.
        int type = intent.getIntExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = "RINGTONE_SET";
        try (InputStream in = item.isAsset() ? getAssets().open(intent.getStringExtra(P + "AUDIO_FOLDER") + "/" + item.getUri())
                : new FileInputStream(item.getCacheFile())) {
            // Only the last path segment is kept, so "sounds/bell.mp3" gives "bell.mp3".
            String name = new File(item.getUri()).getName();
            String folder = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            ContentResolver resolver = getContentResolver();
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 the shared folders are written through the media store.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                copy(in, resolver.openOutputStream(uri));
            } else {
                File file = new File(Environment.getExternalStoragePublicDirectory(folder), name);
                // If the folder cannot be made, the FileOutputStream below throws
                // FileNotFoundException, an IOException, so the result becomes ERROR.
                file.getParentFile().mkdirs();
                copy(in, new FileOutputStream(file));
                values.put(MediaStore.MediaColumns.DATA, file.getPath());
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
            // A null insert result counts as failure, so no default sound is set and ERROR is
            // sent.
            if (uri == null) throw new IOException("Not registered: " + name);
            // Needs the WRITE_SETTINGS permission, else a SecurityException.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException | RuntimeException e) {
            result = "ERROR";
        }
        Intent done = new Intent(P + result);
        done.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(done);
    }

    /**
     * Copies until read returns -1 and closes out even when a write fails; in is closed by the
     * caller's try-with-resources.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (OutputStream o = out) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) o.write(buffer, 0, n);
        }
    }
}
