/*
 * Builds three lookup tables, one per enum, that map a constant's ordinal to a fixed case number
 * starting at 1, so a switch keeps matching by constant even if the enum's declaration order
 * changes. Each table is sized to its enum's values().length and filled once in the static
 * initializer; constants not listed keep the default 0.
 */
package com.mivorio.dev315366.app300122;

// Maps enum ordinals to switch case indices.
final class SwitchMaps
{
    /*
     * FIELDS
     */

    static final int[] $SwitchMap$com$mivorio$dev315366$app300122$PlaylistResult = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode;

    static
    {
        try
        {
            // Each store sits in its own try, so a constant missing at run time raises
            // NoSuchFieldError and leaves only that entry at 0.
            $SwitchMap$com$mivorio$dev315366$app300122$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }

        // Sized from the current constant count, so every ordinal is a valid index.
        $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            // For example, if Preparing had ordinal 3, entry 3 would become 1, so Preparing always
            // maps to case 1.
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }

        $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app300122$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
