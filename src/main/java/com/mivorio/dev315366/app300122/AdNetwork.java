package com.mivorio.dev315366.app300122;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network. AdNetworkManager forwards the activity lifecycle to it and, when it serves as a
 * fallback, wires it back to the manager through fallbackListener.
 */
public abstract class AdNetwork {
    FallbackListener fallbackListener;
    boolean isFallback;

    protected abstract boolean isReady();

    public abstract boolean isAvailable(Activity activity);

    protected abstract boolean showIn(Activity activity, View view);

    public abstract boolean loadInto(Activity activity, ViewGroup viewGroup, AdContainerOptions adContainerOptions);

    protected abstract int getWidth();

    protected abstract int getHeight();

    // Networks whose SDK follows the activity's lifecycle override these.
    void onActivityCreate(Activity activity) {
    }

    void onActivityStart(Activity activity) {
    }

    void onActivityResume(Activity activity) {
    }
}
