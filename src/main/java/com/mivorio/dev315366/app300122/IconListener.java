/*
 * Receives a loaded icon drawable; the loader's delivery runnables call it through a Handler.
 */
package com.mivorio.dev315366.app300122;

import android.graphics.drawable.Drawable;

public interface IconListener {
    void onIconLoaded(Drawable drawable);
}
