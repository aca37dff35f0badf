/*
 * Delivers a loaded icon to an ImageView, held by a SoftReference, but only if the view still
 * carries the Integer tag it had when the load was requested.
 */
package com.mivorio.dev315366.app300122;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class TaggedImageCallback
implements IconListener {
    private final SoftReference imageRef;
    private final int expectedTag;

    public TaggedImageCallback(ImageView imageView, int expectedTag) {
        this.imageRef = new SoftReference(imageView);
        this.expectedTag = expectedTag;
    }

    @Override
    public final void onIconLoaded(Drawable drawable) {
        ImageView imageView = (ImageView)this.imageRef.get();
        if (imageView != null) {
            Object tag = imageView.getTag();
            if (tag != null && tag instanceof Integer && ((Integer)tag).intValue() == this.expectedTag) {
                // Clearing the tag stops a later callback with the same tag from applying; a view
                // retagged, for example from 5 to 9, ignores the result for 5.
                imageView.setTag(null);
                imageView.setImageDrawable(drawable);
            }
        }
    }
}
