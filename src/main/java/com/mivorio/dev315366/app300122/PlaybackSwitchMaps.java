/*
 * Builds three lookup tables that turn the ordinals of the PlaylistStatus, PlaybackState and
 * RepeatMode enums into small case numbers starting at 1, so code can switch on these enums by
 * fixed numbers. The tables are filled once, in the static initializer, when the class is first
 * used. Any slot left unassigned stays 0.
 */
package com.mivorio.dev315366.app300122;

 final class PlaybackSwitchMaps
{
    /**
     * Sized by PlaylistStatus.values(), so every ordinal is a valid index: ERROR_SAVING maps to 1,
     * ERROR_LOADING to 2 and ERROR_EXPANDING to 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app300122$PlaylistError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode;

    static {
        // Each entry sits in its own try, so a NoSuchFieldError for one missing constant skips
        // only that slot, leaving it 0, while the other slots still fill.
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
            //
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
            //
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {
            //
        }

        // The array is created inside the static block, before its entries are written, because
        // the final field gets its only assignment here.
        $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState = new int[PlaybackState.values().length];

        try {
            // Preparing is 1, Stopped is 2, Playing is 3 and Paused is 4; any other PlaybackState
            // constant keeps 0.
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
            //
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
            //
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {
            //
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (final NoSuchFieldError ignored) {
            //
        }

        // OFF is 1, ONE_TRACK is 2 and ALL_TRACKS is 3; any other RepeatMode constant has no case
        // number and reads as 0.
        $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
            //
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
            //
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {
            //
        }
    }
}
