/*
 * IconCache backed by Picasso's LruCache, keyed by the icon id written as a decimal string. Icons
 * are stored as bitmaps: a bitmap drawable contributes its own bitmap, and any other drawable is
 * drawn into a new bitmap at its intrinsic size. Reads wrap the bitmap in a new BitmapDrawable
 * using resources from a weakly held context, so once that context is collected getIcon returns
 * null even for cached icons.
 */
package com.mivorio.dev315366.app300122;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class BitmapIconCache implements IconCache {
    private final LruCache lruCache;
    /**
     * Held weakly so the cache does not keep the context alive.
     */
    private WeakReference contextRef;

    public BitmapIconCache(Context context) {
        contextRef = null;
        this.lruCache = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable getIcon(int iconId) {
        // The key is the id's decimal form; for example, id 42 becomes "42".
        Bitmap bitmap = this.lruCache.get(Integer.toString(iconId));
        Resources resources = null;
        if (this.contextRef != null) {
            Context context = (Context) this.contextRef.get();
            if (context != null) {
                resources = context.getResources();
            }
        }
        // A missing bitmap and a collected context both return null, so callers cannot tell which
        // case occurred.
        if (bitmap == null || resources == null) {
            return null;
        }
        return new BitmapDrawable(resources, bitmap);
    }

    @Override
    public final void putIcon(int iconId, Drawable drawable) {
        Bitmap bitmap = null;
        Bitmap bitmap2;
        if (drawable instanceof BitmapDrawable) {
            bitmap2 = ((BitmapDrawable) drawable).getBitmap();
            bitmap = bitmap2;
        } else {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            // A drawable with no intrinsic size, such as a color drawable reporting -1, is drawn 1
            // pixel wide or high; for example, -1 x 48 gives a 1 x 48 bitmap.
            if (intrinsicWidth <= 0) {
                intrinsicWidth = 1;
            }
            int intrinsicHeight = drawable.getIntrinsicHeight();
            if (intrinsicHeight <= 0) {
                intrinsicHeight = 1;
            }
            bitmap2 = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap2);
            // Setting the bounds to the whole canvas makes the drawable fill the bitmap; this also
            // changes the drawable's own bounds.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            bitmap = bitmap2;
        }
        if (bitmap != null) {
            // A BitmapDrawable that holds no bitmap is not stored.
            this.lruCache.set(Integer.toString(iconId), bitmap);
        }
    }

    @Override
    public final boolean hasIcon(int iconId) {
        // Only the cache is checked, so this can be true while getIcon returns null after the
        // context is gone.
        return this.lruCache.get(Integer.toString(iconId)) != null;
    }
}
