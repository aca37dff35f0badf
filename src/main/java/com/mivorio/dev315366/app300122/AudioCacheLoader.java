package com.mivorio.dev315366.app300122;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the map that AudioCacheSaver wrote to the app's private file FILENAME and broadcasts LOADED
 * with FILENAME and AUDIO_CACHE to AudioCacheService. No file yet means an empty cache; an
 * unreadable one gives ERROR.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.FILENAME");
        Intent done = new Intent("com.mivorio.dev315366.app300122.AudioCacheLoader.broadcast.LOADED");
        done.addCategory(Intent.CATEGORY_DEFAULT);
        done.putExtra("com.mivorio.dev315366.app300122.extra.FILENAME", file);
        AudioCacheMap cache = new AudioCacheMap();
        try (ObjectInputStream in = new ObjectInputStream(openFileInput(file))) {
            cache.items = (HashMap<String, CacheItem>) in.readObject();
        } catch (FileNotFoundException e) {
            // nothing saved yet
        } catch (IOException | ClassNotFoundException e) {
            done.setAction("com.mivorio.dev315366.app300122.AudioCacheLoader.broadcast.ERROR");
        }
        done.putExtra("com.mivorio.dev315366.app300122.extra.AUDIO_CACHE", cache);
        sendBroadcast(done);
    }
}
