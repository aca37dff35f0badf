/*
 * Runnable that starts an animation on a view later, holding the view through a WeakReference so a
 * pending run does not keep the view alive.
 */
package com.mivorio.dev315366.app300122;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter
implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = (View)this.viewRef.get();
        Animation animation = this.animation;
        // Does nothing once the view has been collected, when the animation is null, or when the
        // view's visibility equals 8.
        if (view != null && animation != null) {
            boolean gone = false;
            int visibility = view.getVisibility();
            if (visibility == 8) {
                gone = true;
            }
            if (!gone) {
                view.startAnimation(animation);
            }
        }
    }
}
