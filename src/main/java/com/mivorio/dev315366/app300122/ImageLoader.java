package com.mivorio.dev315366.app300122;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads a (large) drawable into a view off the main thread, scaled down to the screen's size.
 */
final class ImageLoader {
    static void loadImage(ImageView view, Resources resources, int drawableId) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Picasso.with(view.getContext()).load(drawableId)
                .resize(metrics.widthPixels, metrics.heightPixels).centerCrop().into(view);
    }
}
