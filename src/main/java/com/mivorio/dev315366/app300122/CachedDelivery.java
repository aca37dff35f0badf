/*
 * Runnable posted to the loader's Handler when an icon is already cached. It reads the icon from
 * the cache again when it runs and hands it to the request's listener, skipping delivery if there
 * is no listener or the icon now reads as null.
 */
package com.mivorio.dev315366.app300122;

import android.graphics.drawable.Drawable;

final class CachedDelivery implements Runnable {
    final IconLoaderTask loader;
    final IconRequest request;

    CachedDelivery(IconLoaderTask iconLoaderTask, IconRequest iconRequest) {
        this.loader = iconLoaderTask;
        this.request = iconRequest;
    }

    @Override
    public final void run() {
        if (this.request.listener != null) {
            Drawable icon = this.loader.owner.cache.getIcon(this.request.iconId);
            if (icon != null) {
                this.request.listener.onIconLoaded(icon);
            }
        }
    }
}
