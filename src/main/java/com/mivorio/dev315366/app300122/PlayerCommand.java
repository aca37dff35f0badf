/*
 * Pairs each wrapped MediaPlayer call with whether it counts as the last command and the set of
 * PlayerState values it may run in. isValidIn answers whether a call is allowed in a state, and
 * isTracked answers whether it is remembered.
 */
package com.mivorio.dev315366.app300122;

import static com.mivorio.dev315366.app300122.PlayerState.*;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * The MediaPlayer calls the wrapper makes, each with the states the MediaPlayer documentation
 * allows it in. Queries are not tracked as the last command.
 */
public enum PlayerCommand {
    /**
     * NONE, RESET and RELEASE list no states, so the constructor makes them valid in every
     * PlayerState.
     */
    NONE(true),
    SET_VOLUME(true, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    SET_LOOPING(true, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    SET_AUDIO_STREAM_TYPE(true, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    /**
     * A data source can be set only in IDLE.
     */
    SET_DATA_SOURCE(true, IDLE),
    /**
     * STOPPED is listed because START does not allow STOPPED, so a stopped player has to be
     * prepared again.
     */
    PREPARE_ASYNC(true, INITIALIZED, STOPPED),
    START(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    SEEK_TO(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    PAUSE(true, STARTED, PAUSED, PLAYBACK_COMPLETED),
    STOP(true, PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED),
    RESET(true),
    RELEASE(true),
    IS_PLAYING(false, IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    GET_CURRENT_POSITION(false, IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    /**
     * Unlike the other two queries, GET_DURATION is not allowed in IDLE or INITIALIZED.
     */
    GET_DURATION(false, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED);

    private final boolean tracked;
    private final EnumSet<PlayerState> validStates;

    // No states listed means any state.
    PlayerCommand(boolean tracked, PlayerState... states) {
        this.tracked = tracked;
        // EnumSet.copyOf throws on an empty collection, so that case must use allOf. For example,
        // RESET() gets all states, while SET_DATA_SOURCE(IDLE) gets only {IDLE}.
        this.validStates = states.length == 0 ? EnumSet.allOf(PlayerState.class) : EnumSet.copyOf(Arrays.asList(states));
    }

    final boolean isTracked() {
        return this.tracked;
    }

    final boolean isValidIn(PlayerState state) {
        return this.validStates.contains(state);
    }
}
