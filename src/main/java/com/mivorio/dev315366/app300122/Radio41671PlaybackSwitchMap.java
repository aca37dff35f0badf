/*
 * Each table is indexed by an enum constant's ordinal() and holds the case number a switch in
 * Radio41671 uses. A value of 0 means the constant has no case. The tables are filled once, when
 * the class is first loaded.
 */
package com.mivorio.dev315366.app300122;

// Ordinal lookup tables for the enum switches in Radio41671.
final class Radio41671PlaybackSwitchMap {
    /**
     * Sized and filled from PlaylistStatus: ERROR_SAVING maps to 1, ERROR_LOADING to 2,
     * ERROR_EXPANDING to 3, and any other status to 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app300122$CacheResult = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode;

    static {
        // Each entry is set in its own try block. A constant missing at run time raises
        // NoSuchFieldError, which is swallowed, leaving that slot 0 while the rest of the table
        // still fills.
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$CacheResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$CacheResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$CacheResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Sized from PlaybackState.values(), so every state's ordinal is a valid index. Preparing
        // maps to 1, Stopped to 2, Playing to 3 and Paused to 4.
        $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3. These numbers are case numbers and
        // need not match the ordinals used as indexes.
        $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
