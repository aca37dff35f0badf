/*
 * A second AdNetwork subclass that does nothing. It reports a zero size and returns false from
 * every load, show, ready and availability call, without touching the activity, view or container
 * it is given.
 */
package com.mivorio.dev315366.app300122;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledFeatureB extends AdNetwork {
    @Override
    protected final int getWidth() {
        return 0;
    }

    @Override
    protected final int getHeight() {
        return 0;
    }

    @Override
    public final boolean loadInto(Activity activity, ViewGroup viewGroup, AdContainerOptions adContainerOptions) {
        return false;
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
}
