/*
 * Holds the shared state for loading icons from a typed-array resource: a request queue, an icon
 * cache, a Handler for delivery and a worker Runnable that drains the queue. The context and the
 * typed array are held weakly, and the worker calls reloadIcons when the array's reference has
 * been cleared. The constructor creates the worker thread but does not start it.
 */
package com.mivorio.dev315366.app300122;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {

    final IconCache cache;
    /**
     * The Handler binds to the Looper of the thread that builds the loader, so deliveries run on
     * that thread, and that thread must have a Looper.
     */
    final Handler handler = new Handler();
    /**
     * Requests wait here in order; the worker always removes index 0.
     */
    final ArrayList queue;
    final IconLoaderTask worker = new IconLoaderTask(this, (byte) 0);
    WeakReference contextRef = null;
    WeakReference arrayRef = null;
    private int iconArrayId = 0;
    /**
     * Created around the worker in the constructor; starting it is left to the caller.
     */
    Thread thread;

    IconLoader(IconCache iconCache, Context context) {
        this.thread = null;
        this.cache = iconCache;
        this.queue = new ArrayList();
        this.iconArrayId = R.array.activity_000_icons;
        this.contextRef = new WeakReference(context);
        Resources resources = context.getResources();
        if (resources != null) {
            this.arrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
        }
        this.thread = new Thread(this.worker);
    }

    /**
     * After this call the array must not be read again; reloadIcons replaces the reference with a
     * fresh array.
     */
    public final void recycleIcons() {
        if (this.arrayRef != null) {
            TypedArray typedArray = (TypedArray) this.arrayRef.get();
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    /**
     * Recycles the old array first, then obtains a new one for the id fixed in the constructor;
     * with null resources the reference still points at the recycled array.
     */
    public final void reloadIcons(Resources resources) {
        recycleIcons();
        if (resources != null) {
            this.arrayRef = new WeakReference(resources.obtainTypedArray(this.iconArrayId));
        }
    }
}
