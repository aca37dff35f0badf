package com.mivorio.dev315366.app300122;

import android.view.View;
import android.view.ViewGroup;

final class ViewFinder {
    /**
     * The first view, the container first and then its children depth-first, that is at least
     * width pixels wide; null when none is.
     */
    static View find(View container, int width) {
        if (container.getWidth() >= width) {
            return container;
        }
        if (container instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) container;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), width);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
