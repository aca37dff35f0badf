/*
 * Serializes the cache map an intent carries into a private app file, then reports success or
 * failure in a broadcast whose action name ends in the result.
 */
package com.mivorio.dev315366.app300122;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the AUDIO_CACHE map to the app's private file FILENAME, then broadcasts SAVED or ERROR with
 * FILENAME to AudioCacheService.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev315366.app300122.extra.AUDIO_CACHE");
        String result = "SAVED";
        // MODE_PRIVATE truncates any earlier file of that name, so each save rewrites the whole
        // map; try-with-resources closes the stream even when writing fails.
        try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(file, MODE_PRIVATE))) {
            out.writeObject(cache.items);
        } catch (IOException e) {
            result = "ERROR";
        }
        Intent done = new Intent("com.mivorio.dev315366.app300122.AudioCacheSaver.broadcast." + result);
        done.addCategory(Intent.CATEGORY_DEFAULT);
        // The file name goes back with the result, so a receiver can tell which save finished.
        done.putExtra("com.mivorio.dev315366.app300122.extra.FILENAME", file);
        sendBroadcast(done);
    }
}
