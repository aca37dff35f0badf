/*
 * Holds int tables that map enum ordinals to case numbers, filled once in the static initializer,
 * so a switch can index a table with ordinal() and branch on the number stored. Three tables cover
 * PlaylistStatus, PlaybackState and RepeatMode, numbered from 1 in the order assigned.
 */
package com.mivorio.dev315366.app300122;

// Ordinal lookup tables used by switch statements over these enums
final class EnumSwitchMaps2 {
    /**
     * Sized from PlaylistStatus.values().length with three constants numbered; any other ordinal
     * keeps the default 0, which matches no numbered case.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app300122$FileError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode;

    static {
        try {
            // Each store has its own try, so a constant missing at run time throws
            // NoSuchFieldError, is ignored, and leaves only its own slot at 0.
            $SwitchMap$com$mivorio$dev315366$app300122$FileError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$FileError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$FileError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState = new int[PlaybackState.values().length];
        try {
            // Example: if Playing had ordinal 2, slot 2 would hold 3, and a switch reading it
            // takes case 3.
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
    }
}
