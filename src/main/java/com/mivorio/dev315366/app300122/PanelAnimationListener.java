package com.mivorio.dev315366.app300122;

import android.view.animation.Animation;

/**
 * The panel's fade listener: the panel is shown once its fade ends.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    PanelAnimationListener(SlidingPanel slidingPanel) {
        this.panel = slidingPanel;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.panel.setVisibility(0);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
