/*
 * AdNetwork that does nothing: it reports neither ready nor available, both show and load return
 * false, and width and height are 0.
 */
package com.mivorio.dev315366.app300122;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdNetworkE
extends AdNetwork {
    public NoOpAdNetworkE() {
    }

    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    public final boolean isAvailable(Activity activity) {
        return false;
    }

    @Override
    protected final boolean showIn(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean loadInto(Activity activity, ViewGroup viewGroup, AdContainerOptions adContainerOptions) {
        return false;
    }

    /**
     * AdNetworkManager uses this width when it calls ViewFinder.find for a chosen fallback
     * network.
     */
    @Override
    protected final int getWidth() {
        return 0;
    }

    @Override
    protected final int getHeight() {
        return 0;
    }
}
