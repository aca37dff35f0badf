package com.mivorio.dev315366.app300122;

/**
 * The SlidingPanel styleable; index 0 is its duration attribute.
 */
final class PanelStyleable {
    static final int[] SlidingPanel = R.styleable.SlidingPanel;
}
