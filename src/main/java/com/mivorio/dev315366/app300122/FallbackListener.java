package com.mivorio.dev315366.app300122;

import android.app.Activity;
import android.view.View;

/**
 * Told by a fallback network when it could not serve, so the next fallback is tried.
 */
interface FallbackListener {
    void resetFallback();

    void loadNextFallback(Activity activity, View defaultContainer);
}
