package com.mivorio.dev315366.app300122;

/**
 * The service's hold on audio focus: none, lost but allowed to play quietly, or held.
 */
public enum FocusState {
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused
}
