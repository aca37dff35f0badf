/*
 * Runnable posted to the loader's Handler after an icon is freshly loaded; it gives the loaded
 * drawable to the request's listener on the Handler's thread, or does nothing if the request has
 * no listener.
 */
package com.mivorio.dev315366.app300122;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
    final Drawable drawable;
    final IconLoaderTask loader;
    final IconRequest request;

    DrawableDelivery(IconLoaderTask iconLoaderTask, IconRequest iconRequest, Drawable drawable) {
        this.loader = iconLoaderTask;
        this.request = iconRequest;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (this.request.listener != null) {
            this.request.listener.onIconLoaded(this.drawable);
        }
    }
}
