/*
 * Holds three static lookup tables that turn enum ordinals into small fixed case numbers starting
 * at 1. Each array is sized to its enum's values().length and filled once in the static
 * initializer, and ordinals not listed stay 0. Every store sits in its own try, so a constant
 * missing at run time throws a NoSuchFieldError that is swallowed. That leaves the slot 0 while
 * the other slots are still filled.
 */
package com.mivorio.dev315366.app300122;

final class SwitchMapHolder {
    /**
     * Indexed by PlaylistStatus ordinals: ERROR_SAVING maps to 1, ERROR_LOADING to 2 and
     * ERROR_EXPANDING to 3.
     */
    static final int $SwitchMap$com$mivorio$dev315366$app300122$PlaylistResult[];
    /**
     * Indexed by PlaybackState ordinals: Preparing, Stopped, Playing and Paused map to 1 through 4
     * in that order.
     */
    static final int $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[];
    /**
     * Indexed by RepeatMode ordinals: OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
     */
    static final int $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode[];

    static  {
        $SwitchMap$com$mivorio$dev315366$app300122$PlaylistResult = new int[PlaylistStatus.values().length];
        try {
            // Example: if ERROR_SAVING had ordinal 4, slot 4 would hold 1, so the case number does
            // not depend on declaration order.
            $SwitchMap$com$mivorio$dev315366$app300122$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        // Sized from PlaybackState itself, so adding constants grows the table and new entries
        // read 0.
        $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
    }
}
