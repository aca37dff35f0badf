package com.mivorio.dev315366.app300122;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * The AudioCache kept in memory: a CacheItem per key (the track's URI). Files go under the app's own
 * folder on external storage, which needs no Context to find. Setters make the item when it is
 * missing; the listener hears every state change.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
    public static final AudioCacheMap EMPTY = new AudioCacheMap();
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
    HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheStateListener listener;

    public AudioCacheMap() {
    }

    AudioCacheMap(Parcel parcel, byte unused) {
        items = (HashMap<String, CacheItem>) parcel.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeSerializable(items);
    }

    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    private void changed(String key, CacheState state) {
        if (listener != null) listener.onStateChanged(key, state);
    }

    @Override
    public void addListener(CacheStateListener listener) {
        this.listener = listener;
    }

    @Override
    public CacheItem getItem(String key) {
        return hasItem(key) ? items.get(key) : CacheItem.empty();
    }

    @Override
    public String getLocalPath(String key) {
        return getItem(key).path;
    }

    /** The whole key, encoded: the name of the track's own file in the cache folder, extension kept. */
    @Override
    public String getFileName(String key) {
        return Uri.encode(key);
    }

    @Override
    public String getRootPath() {
        return Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev315366.app300122/cache";
    }

    @Override
    public CacheState getState(String key) {
        return getItem(key).state;
    }

    /** The path the key's file is downloaded to. */
    @Override
    public String getUrl(String key) {
        return getRootPath() + "/" + getFileName(key);
    }

    @Override
    public boolean hasItem(String key) {
        return items.containsKey(key);
    }

    /** True once the key's file has been downloaded completely, until it is deleted. */
    @Override
    public boolean isPending(String key) {
        return getItem(key).available;
    }

    @Override
    public void putItem(String key, int priority, CacheState state) {
        CacheItem item = item(key);
        item.priority = priority;
        item.state = state;
        changed(key, state);
    }

    @Override
    public void setAvailable(String key, boolean available) {
        item(key).available = available;
    }

    @Override
    public void setItem(String key, CacheState state) {
        item(key).state = state;
        changed(key, state);
    }

    @Override
    public void setPath(String key, String path) {
        item(key).path = path;
    }

    @Override
    public void setPriority(String key, int priority) {
        item(key).priority = priority;
    }
}
