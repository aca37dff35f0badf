/*
 * Contract for storing and retrieving icon drawables by integer id.
 */
package com.mivorio.dev315366.app300122;

import android.graphics.drawable.Drawable;

public interface IconCache {
    Drawable getIcon(int i);

    boolean hasIcon(int i);

    void putIcon(int i, Drawable drawable);
}
