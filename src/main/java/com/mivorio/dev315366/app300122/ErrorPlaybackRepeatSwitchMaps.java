/*
 * Holds lookup tables that turn enum ordinals into small case numbers for switch statements over
 * PlaylistStatus, PlaybackState and RepeatMode. Each array is sized to its enum's values().length,
 * and any slot not set below stays 0. Every assignment sits in its own try/catch for
 * NoSuchFieldError, so a constant missing at run time leaves its slot at 0 and the static
 * initializer still completes.
 */
package com.mivorio.dev315366.app300122;

final class ErrorPlaybackRepeatSwitchMaps {
	/**
	 * Indexed by PlaylistStatus ordinals: ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to
	 * 1, 2 and 3, and other statuses map to 0.
	 */
	static final int[] $SwitchMap$com$mivorio$dev315366$app300122$ErrorType = new int[PlaylistStatus
			.values().length];
	static final int[] $SwitchMap$com$mivorio$dev315366$app300122$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev315366$app300122$PlaybackRepeatMode;

	static {
		try {
			$SwitchMap$com$mivorio$dev315366$app300122$ErrorType[PlaylistStatus.ERROR_SAVING
					.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError10) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app300122$ErrorType[PlaylistStatus.ERROR_LOADING
					.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError9) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app300122$ErrorType[PlaylistStatus.ERROR_EXPANDING
					.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError8) {
		}
		// Preparing, Stopped, Playing and Paused map to 1 to 4; for example, a switch reading the
		// slot for Paused gets 4.
		$SwitchMap$com$mivorio$dev315366$app300122$PlaybackState = new int[PlaybackState
				.values().length];
		try {
			$SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Preparing
					.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError7) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Stopped
					.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError6) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Playing
					.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError5) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app300122$PlaybackState[PlaybackState.Paused
					.ordinal()] = 4;
		} catch (NoSuchFieldError localNoSuchFieldError4) {
		}
		
		// OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
		$SwitchMap$com$mivorio$dev315366$app300122$PlaybackRepeatMode = new int[RepeatMode
				.values().length];
		try {
			$SwitchMap$com$mivorio$dev315366$app300122$PlaybackRepeatMode[RepeatMode.OFF
					.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError3) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app300122$PlaybackRepeatMode[RepeatMode.ONE_TRACK
					.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError2) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app300122$PlaybackRepeatMode[RepeatMode.ALL_TRACKS
					.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError1) {
		}
	}
}
