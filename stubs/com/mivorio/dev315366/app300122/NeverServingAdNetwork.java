// Stand-in base for the ad networks whose SDKs can't be had here: a network that never serves. It is never ready
// or available, loads and shows nothing, and reports a 0x0 ad size.
package com.mivorio.dev315366.app300122;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

abstract class NeverServingAdNetwork extends AdNetwork {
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

    @Override
    protected final int getWidth() {
        return 0;
    }

    @Override
    protected final int getHeight() {
        return 0;
    }
}
