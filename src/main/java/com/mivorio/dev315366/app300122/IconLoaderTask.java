/*
 * Worker that drains the IconLoader's queue one request at a time. A request whose icon is cached
 * is answered with CachedDelivery; otherwise the drawable is read by index from the loader's typed
 * array, stored in the cache and handed over with DrawableDelivery. Both deliveries are posted to
 * the loader's Handler, so listeners run on that Handler's thread rather than the worker's.
 */
package com.mivorio.dev315366.app300122;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderTask implements Runnable {
    final IconLoader owner;

    private IconLoaderTask(IconLoader iconLoader) {
        this.owner = iconLoader;
    }

    IconLoaderTask(IconLoader iconLoader, byte b) {
        this(iconLoader);
    }

    @Override
    public final void run() {
        // Locks on this task, so two threads running the same worker drain the queue one at a
        // time.
        synchronized (this) {
            while (this.owner.queue.size() > 0) {
                // Taking from the front serves requests in the order they were queued.
                IconRequest request = (IconRequest) this.owner.queue.remove(0);
                if (request != null) {
                    // Both checks are needed because a cached entry can still read as null, as
                    // BitmapIconCache does once its context is gone.
                    if (this.owner.cache.hasIcon(request.iconId) && this.owner.cache.getIcon(request.iconId) != null) {
                        this.owner.handler.post(new CachedDelivery(this, request));
                    } else {
                        Context context = null;
                        if (!(this.owner.contextRef == null || this.owner.contextRef == null)) {
                            context = (Context) this.owner.contextRef.get();
                        }
                        TypedArray typedArray = (this.owner.arrayRef == null || this.owner.arrayRef == null) ? null : (TypedArray) this.owner.arrayRef.get();
                        // A cleared weak reference triggers reloadIcons, which obtains a fresh
                        // typed array from the context's resources.
                        if (typedArray == null && context != null) {
                            this.owner.reloadIcons(context.getResources());
                            if (!(this.owner.arrayRef == null || this.owner.arrayRef == null)) {
                                typedArray = (TypedArray) this.owner.arrayRef.get();
                            }
                        }
                        // 16777215 (0xFFFFFF) is the largest accepted icon index
                        if (!(context == null || typedArray == null || request == null || request.iconId < 0 || request.iconId >= 16777215 || request.iconId >= typedArray.length())) {
                            try {
                                Drawable drawable = typedArray.getDrawable(request.iconId);
                                if (drawable != null) {
                                    this.owner.cache.putIcon(request.iconId, drawable);
                                    this.owner.handler.post(new DrawableDelivery(this, request, drawable));
                                }
                            } catch (Resources.NotFoundException e) {
                            }
                        }
                    }
                }
            }
        }
    }
}
