/*
 * Wraps an Android MediaPlayer and mirrors its state machine in the state field. Each command
 * first goes through recordCommand, then isAllowed asks the PlayerCommand whether it is valid in
 * the current state. A refused command throws IllegalStateException or returns a default such as
 * -1, 0 or false. The three forwarders on every player move the state to PREPARED,
 * PLAYBACK_COMPLETED or ERROR and pass events on to the optional listener fields. For http, https
 * and rtsp path sources, the position is estimated from the wall clock until the player reports a
 * nonzero position.
 */
package com.mivorio.dev315366.app300122;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaPlayerWrapper {
    // Set for network sources; the position is then estimated from the elapsed time
    boolean estimatePosition;
    /**
     * Wall-clock time of the last start while estimating, or 0 when the estimate's clock is not
     * running.
     */
    long startTimeMillis;
    /**
     * Milliseconds of play already counted before startTimeMillis; seekTo sets it to the seek
     * target.
     */
    long elapsedMillis;
    PlayerOwner owner;
    /**
     * Optional listeners that may be null. The forwarders call the prepared, completion and error
     * ones after the state update, and recreate reattaches the seek and info ones.
     */
    MediaPlayer.OnPreparedListener onPreparedListener;
    MediaPlayer.OnCompletionListener onCompletionListener;
    MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    MediaPlayer.OnErrorListener onErrorListener;
    MediaPlayer.OnInfoListener onInfoListener;
    /**
     * Reattached to each new player by recreate when non-null.
     */
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
    private PlayerCallback callback;
    private PlayerStateListener stateListener;
    /**
     * Kind and string of the last successful source. dataSource stays empty for file descriptors,
     * so isNetworkSource cannot match them.
     */
    DataSourceType dataSourceType = DataSourceType.NONE;
    String dataSource = "";
    /**
     * Created once and reattached to each new player, so events from a recreated player still
     * update this wrapper.
     */
    private MediaPlayer.OnPreparedListener preparedForwarder = new PreparedForwarder(this);
    private MediaPlayer.OnCompletionListener completionForwarder = new CompletionForwarder(this);
    private MediaPlayer.OnErrorListener errorForwarder = new ErrorForwarder(this);
    /**
     * Replaced by recreate and set to null by release.
     */
    MediaPlayer player = new MediaPlayer();
    /**
     * Volatile because the forwarders may write it from player callbacks as well as from the
     * command methods.
     */
    volatile PlayerState state = PlayerState.IDLE;
    /**
     * Holds the last command whose isTracked() is true.
     */
    volatile PlayerCommand lastCommand = PlayerCommand.NONE;

    MediaPlayerWrapper() {
        // The forwarders go on before any source is set, so prepare, completion and error events
        // always reach setState.
        this.player.setOnPreparedListener(this.preparedForwarder);
        this.player.setOnCompletionListener(this.completionForwarder);
        this.player.setOnErrorListener(this.errorForwarder);
    }

    private boolean isPreparing() {
        return this.state == PlayerState.PREPARING;
    }

    public final void recreate() {
        // A player that is still preparing is released on a separate thread
        if (isPreparing()) {
            new Thread(new PlayerReleaser(this.player)).start();
        } else if (this.player != null) {
            this.player.release();
        }
        // The fresh player starts over in IDLE with no source. The forwarders and any non-null
        // optional listeners are reattached below.
        this.player = new MediaPlayer();
        setState(PlayerState.IDLE);
        this.lastCommand = PlayerCommand.NONE;
        if (this.callback != null) {
            PlayerCallback callback = this.callback;
            PlayerCommand playerCommand = PlayerCommand.NONE;
        }
        this.dataSourceType = DataSourceType.NONE;
        this.dataSource = "";
        this.player.setOnPreparedListener(this.preparedForwarder);
        this.player.setOnCompletionListener(this.completionForwarder);
        this.player.setOnErrorListener(this.errorForwarder);
        if (this.onBufferingUpdateListener != null) {
            this.player.setOnBufferingUpdateListener(this.onBufferingUpdateListener);
        }
        if (this.onInfoListener != null) {
            this.player.setOnInfoListener(this.onInfoListener);
        }
        if (this.onSeekCompleteListener != null) {
            this.player.setOnSeekCompleteListener(this.onSeekCompleteListener);
        }
        if (this.onVideoSizeChangedListener != null) {
            this.player.setOnVideoSizeChangedListener(this.onVideoSizeChangedListener);
        }
    }

    public final void setVolume(float f, float f2) {
        // Recording comes before the check, so refused commands are recorded too; the other
        // command methods keep the same order.
        recordCommand(PlayerCommand.SET_VOLUME);
        if (isAllowed(PlayerCommand.SET_VOLUME)) {
            this.player.setVolume(f, f2);
            return;
        }
        throw new IllegalStateException();
    }

    public final void seekTo(int i) {
        recordCommand(PlayerCommand.SEEK_TO);
        if (isAllowed(PlayerCommand.SEEK_TO)) {
            this.player.seekTo(i);
            // Rebases the estimate on the target: elapsedMillis becomes the target, and the clock
            // restarts now only if playing. For example, after seekTo(30000) while STARTED, the
            // estimate reads 32000 2000 ms later; while paused it stays at 30000.
            if (this.estimatePosition) {
                this.elapsedMillis = (long) i;
                this.startTimeMillis = this.state == PlayerState.STARTED ? System.currentTimeMillis() : 0;
                return;
            }
            return;
        }
        throw new IllegalStateException();
    }

    final void recordCommand(PlayerCommand playerCommand) {
        if (playerCommand.isTracked()) {
            this.lastCommand = playerCommand;
        }
        if (this.callback != null) {
            PlayerCallback callback = this.callback;
        }
    }

    final void setState(PlayerState playerState) {
        // Assigning the current state again changes nothing.
        if (playerState != this.state) {
            if (this.stateListener != null) {
                PlayerStateListener stateListener = this.stateListener;
            }
            this.state = playerState;
        }
    }

    public final void setDataSource(String str) throws IOException {
        recordCommand(PlayerCommand.SET_DATA_SOURCE);
        // Only an IDLE wrapper accepts a source. After a source is set, reset or recreate brings
        // it back to IDLE.
        if (this.state == PlayerState.IDLE) {
            try {
                this.player.setDataSource(str);
                this.dataSourceType = DataSourceType.PATH_OR_URL;
                this.dataSource = str;
                // INITIALIZED must be set before isNetworkSource runs, because that check first
                // requires isReady, which includes INITIALIZED.
                setState(PlayerState.INITIALIZED);
                this.estimatePosition = isNetworkSource();
            } catch (IllegalArgumentException e) {
                // Each failure leaves the wrapper in ERROR and rethrows the same exception.
                setState(PlayerState.ERROR);
                throw e;
            } catch (IllegalStateException e2) {
                setState(PlayerState.ERROR);
                throw e2;
            } catch (IOException e3) {
                setState(PlayerState.ERROR);
                throw e3;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * A file descriptor source, such as a file shipped in the app's assets.
     */
    public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        recordCommand(PlayerCommand.SET_DATA_SOURCE);
        if (this.state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            this.player.setDataSource(fd, offset, length);
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            setState(PlayerState.ERROR);
            throw e;
        }
        this.dataSourceType = DataSourceType.FILE_DESCRIPTOR;
        this.dataSource = "";
        // Descriptor sources never use the position estimate.
        this.estimatePosition = false;
        setState(PlayerState.INITIALIZED);
    }

    public final void setAudioStreamType(int streamType) {
        recordCommand(PlayerCommand.SET_AUDIO_STREAM_TYPE);
        if (isAllowed(PlayerCommand.SET_AUDIO_STREAM_TYPE)) {
            this.player.setAudioStreamType(streamType);
            return;
        }
        throw new IllegalStateException();
    }

    /**
     * PREPARING is set before the call, so a prepared callback that comes at once is not undone.
     */
    public final void prepareAsync() {
        recordCommand(PlayerCommand.PREPARE_ASYNC);
        if (isAllowed(PlayerCommand.PREPARE_ASYNC)) {
            setState(PlayerState.PREPARING);
            this.player.prepareAsync();
            return;
        }
        throw new IllegalStateException();
    }

    public final void start() {
        recordCommand(PlayerCommand.START);
        if (isAllowed(PlayerCommand.START)) {
            this.player.start();
            // The estimate's clock runs from here; pause adds the time up in elapsedMillis.
            if (this.estimatePosition) {
                this.startTimeMillis = System.currentTimeMillis();
            }
            setState(PlayerState.STARTED);
            return;
        }
        throw new IllegalStateException();
    }

    public final void stop() {
        recordCommand(PlayerCommand.STOP);
        if (isAllowed(PlayerCommand.STOP)) {
            this.player.stop();
            if (this.estimatePosition) {
                // Clearing the estimate makes a later start count from zero.
                this.startTimeMillis = 0;
                this.elapsedMillis = 0;
            }
            setState(PlayerState.STOPPED);
            return;
        }
        throw new IllegalStateException();
    }

    /**
     * Returns milliseconds, or -1 when the state does not allow the query.
     */
    public final int getDuration() {
        recordCommand(PlayerCommand.GET_DURATION);
        return isAllowed(PlayerCommand.GET_DURATION) ? this.player.getDuration() : -1;
    }

    public final boolean supports(PlayerCommand playerCommand) {
        // Same check as the commands use, but nothing is recorded.
        return isAllowed(playerCommand);
    }

    public final void setLooping(boolean z) {
        recordCommand(PlayerCommand.SET_LOOPING);
        if (isAllowed(PlayerCommand.SET_LOOPING)) {
            this.player.setLooping(z);
            return;
        }
        throw new IllegalStateException();
    }

    public final boolean isReady() {
        // STARTED counts only through isPlaying, which also records IS_PLAYING and asks the
        // player.
        return isPlaying() || isPaused() || this.state == PlayerState.INITIALIZED || this.state == PlayerState.PREPARING || this.state == PlayerState.PREPARED || this.state == PlayerState.PLAYBACK_COMPLETED;
    }

    public final boolean isAllowed(PlayerCommand playerCommand) {
        return playerCommand.isValidIn(this.state);
    }

    public final boolean isNetworkSource() {
        // The length guards keep each substring in range. Prefixes match in any case, so "HTTPS:"
        // counts while "ftp:" does not.
        return isReady() && this.dataSourceType == DataSourceType.PATH_OR_URL && this.dataSource != null
                && (this.dataSource.length() > 4 && "http:".equalsIgnoreCase(this.dataSource.substring(0, 5))
                || this.dataSource.length() > 5 && "https:".equalsIgnoreCase(this.dataSource.substring(0, 6))
                || this.dataSource.length() > 4 && "rtsp:".equalsIgnoreCase(this.dataSource.substring(0, 5)));
    }

    public final boolean isPlaying() {
        recordCommand(PlayerCommand.IS_PLAYING);
        // Short-circuits, so the player is not queried in a refused state.
        return isAllowed(PlayerCommand.IS_PLAYING) && this.player.isPlaying();
    }

    public final boolean isPaused() {
        return this.state == PlayerState.PAUSED;
    }

    public final void pause() {
        recordCommand(PlayerCommand.PAUSE);
        if (isAllowed(PlayerCommand.PAUSE)) {
            this.player.pause();
            // Folds the running span into elapsedMillis: started at 10000 and paused at 14000 adds
            // 4000. The startTimeMillis > 0 guard keeps a second pause from adding it again.
            if (this.estimatePosition && this.startTimeMillis > 0) {
                this.elapsedMillis += System.currentTimeMillis() - this.startTimeMillis;
                this.startTimeMillis = 0;
            }
            setState(PlayerState.PAUSED);
            return;
        }
        throw new IllegalStateException();
    }

    public final void reset() {
        // Unlike the other commands, reset skips isAllowed and always returns the wrapper to IDLE,
        // ready for a new source.
        recordCommand(PlayerCommand.RESET);
        this.player.reset();
        if (this.estimatePosition) {
            this.startTimeMillis = 0;
            this.elapsedMillis = 0;
        }
        setState(PlayerState.IDLE);
    }

    public final synchronized void release() {
        // Read before RELEASING is set, since isPreparing checks the state that setState below
        // overwrites.
        boolean preparing = isPreparing();
        recordCommand(PlayerCommand.RELEASE);
        setState(PlayerState.RELEASING);
        if (preparing) {
            new Thread(new PlayerReleaser(this.player)).start();
        } else {
            this.player.release();
        }
        setState(PlayerState.RELEASED);
        this.player = null;
    }

    public final int getCurrentPosition() {
        int i;
        recordCommand(PlayerCommand.GET_CURRENT_POSITION);
        if (isAllowed(PlayerCommand.GET_CURRENT_POSITION)) {
            // A nonzero report from the player is trusted and turns estimation off for the rest of
            // this source. While the player reports 0, the estimate is elapsedMillis plus the
            // running span; for example, elapsedMillis 5000 and a start 3000 ms ago give 8000.
            if (this.estimatePosition) {
                i = this.player.getCurrentPosition();
                if (i != 0) {
                    this.elapsedMillis = 0;
                    this.startTimeMillis = 0;
                    this.estimatePosition = false;
                } else if (this.elapsedMillis > 0 || this.startTimeMillis > 0) {
                    i = (int) (this.elapsedMillis + (this.startTimeMillis > 0 ? System.currentTimeMillis() - this.startTimeMillis : 0));
                }
            } else {
                i = this.player.getCurrentPosition();
            }
        } else {
            // A refused query reports position 0.
            i = 0;
        }
        return i;
    }
}
