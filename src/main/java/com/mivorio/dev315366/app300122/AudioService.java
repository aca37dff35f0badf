package com.mivorio.dev315366.app300122;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

/**
 * Plays the tracks of the playlist the screen hands over, driven by start intents whose actions
 * come from the get*Action methods. It reports to the screen by the broadcast.* actions, advances
 * at a track's end by the playlist's modes, and keeps a live stream's now-playing title current
 * from the stream server's 7.html (or, failing that, the stream's tags).
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusCallback {
    static final String PREFIX = "com.mivorio.dev315366.app300122.";
    static final String ACTION_PLAY_IF_PAUSED = PREFIX + "audio.action.PLAY_IF_PAUSED";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    // Delays between lookups of a live stream's title; a metered network is asked less often.
    static final long STREAM_INFO_DELAY_UNMETERED = 15000;
    static final long STREAM_INFO_DELAY_METERED = 60000;
    static final long METADATA_REFRESH_DELAY_UNMETERED = 30000;
    static final long METADATA_REFRESH_DELAY_METERED = 90000;
    static final long METADATA_RETRY_DELAY_UNMETERED = 10000;
    static final long METADATA_RETRY_DELAY_METERED = 30000;
    static final int MAX_METADATA_RETRIES_UNMETERED = 5;
    static final int MAX_METADATA_RETRIES_METERED = 2;
    private static final float DUCK_VOLUME = 0.1f;

    PlaybackState playbackState = PlaybackState.Stopped;
    MediaPlayerWrapper player;
    FocusState focusState = FocusState.NoFocusNoDuck;
    AudioFocusHelper audioFocusHelper;
    // The item playing; a live stream's is rebuilt with each new now-playing title.
    AudioItem currentItem;
    // The item as it was handed to the player.
    AudioItem sourceInfo;
    int metadataRetryCount;
    private Playlist playlist;
    private String nowPlayingText = "";
    private boolean pendingUpdate;
    // Set when playback was paused other than by the user, so it goes on when focus comes back.
    private boolean resumeOnFocusGain;
    private Handler handler;
    private Runnable positionRefresh;
    private TrackInfoTask streamInfoTask;
    private TrackInfoTask metadataTask;

    @Override
    public void onCreate() {
        super.onCreate();
        this.handler = new Handler();
        this.positionRefresh = new ServiceRefreshRunnable(new ServiceHost(this));
        this.audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        this.player = new MediaPlayerWrapper();
        this.player.onPreparedListener = this;
        this.player.onCompletionListener = this;
        this.player.onErrorListener = this;
    }

    @Override
    public void onDestroy() {
        stopLookups();
        if (this.player.state != PlayerState.RELEASED) {
            this.player.release();
        }
        this.audioFocusHelper.abandonFocus();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            playFromIntent(intent);
        } else if (getPauseAction().equals(action)) {
            pause(true);
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getSkipAction().equals(action)) {
            skip();
        } else if (getRewindAction().equals(action)) {
            rewind();
        } else if (getPrevAction().equals(action)) {
            previous();
        } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
            playIfPaused(intent);
        }
        return START_NOT_STICKY;
    }

    public String getPlayAction() {
        return PREFIX + "audio.action.PLAY";
    }

    public String getPauseAction() {
        return PREFIX + "audio.action.PAUSE";
    }

    public String getStopAction() {
        return PREFIX + "audio.action.STOP";
    }

    /** The next track. */
    public String getSkipAction() {
        return PREFIX + "audio.action.SKIP";
    }

    /** Back to the start of the track. */
    public String getRewindAction() {
        return PREFIX + "audio.action.REWIND";
    }

    public String getNextAction() {
        return getSkipAction();
    }

    /** The previous track. */
    public String getPrevAction() {
        return PREFIX + "audio.action.PREVIOUS";
    }

    int getPlayerType() {
        return 3;
    }

    int getStreamType() {
        return AudioManager.STREAM_MUSIC;
    }

    /**
     * Plays the TRACK_INDEX track of the playlist. A track that is already loaded, or no valid
     * index while one is, goes on where it is; with nothing loaded and no valid index the list
     * starts from its first track.
     */
    void playFromIntent(Intent intent) {
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        boolean named = this.playlist != null && this.playlist.isValidIndex(index);
        if (this.playbackState != PlaybackState.Stopped
                && (!named || AudioItem.isSameItem(this.playlist.getItem(index), this.sourceInfo))) {
            // A preparing track starts by itself when it is ready.
            if (this.playbackState != PlaybackState.Preparing) {
                setPlaybackState(PlaybackState.Playing);
                startPlayback();
            }
        } else if (named || (this.playlist != null && this.playlist.isValidIndex(index = 0))) {
            playTrack(index);
        }
    }

    void playUrl(Intent intent) {
        if (intent.getData() != null) {
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.id = builder.uri = builder.title = intent.getDataString();
            playItem(builder.build());
        }
    }

    void playIfPaused(Intent intent) {
        if (isPaused()) {
            playFromIntent(intent);
        }
    }

    void pauseIfPlaying() {
        if (isPlaying()) {
            pause(true);
        }
    }

    private void playTrack(int index) {
        this.playlist.setCurrentIndex(index);
        playItem(this.playlist.getItem(index));
    }

    private void playItem(AudioItem item) {
        stopLookups();
        this.sourceInfo = this.currentItem = item;
        this.metadataRetryCount = 0;
        if (this.player.state == PlayerState.RELEASED) {
            this.player.recreate();
        } else {
            this.player.reset();
        }
        sendBroadcast(broadcast("TRACK_CHANGED"));
        onPlaybackReset();
        updateTrackInfo(buildTrackInfo());
        setPlaybackState(PlaybackState.Preparing);
        onTrackTitleChanged(this.nowPlayingText);
        try {
            if (item.isAsset()) {
                AssetFileDescriptor fd = getAssets().openFd(this.playlist.getFolder() + "/" + item.getUri());
                try {
                    this.player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    fd.close();
                }
            } else {
                this.player.setDataSource(item.getUri());
            }
            this.player.setAudioStreamType(getStreamType());
            this.player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Starts or resumes the loaded track, quietly while another app may only be ducked. */
    void startPlayback() {
        onAudioFocusGained();
        float volume = this.focusState == FocusState.NoFocusCanDuck ? DUCK_VOLUME : 1f;
        this.player.setVolume(volume, volume);
        this.player.start();
        this.resumeOnFocusGain = false;
        this.handler.removeCallbacks(this.positionRefresh);
        this.handler.post(this.positionRefresh);
    }

    /** A pause that is not the user's own goes on again when audio focus comes back. */
    void pause(boolean byUser) {
        if (this.playbackState == PlaybackState.Playing && this.player.supports(PlayerCommand.PAUSE)) {
            this.player.pause();
            this.resumeOnFocusGain = !byUser;
            setPlaybackState(PlaybackState.Paused);
            setNotificationText(getTrackTitle() + " (" + getString(R.string.audio_notification_paused) + ")");
            onPlaybackPaused();
        }
    }

    void stop() {
        stopLookups();
        if (this.player.supports(PlayerCommand.STOP)) {
            this.player.stop();
        } else if (this.player.state != PlayerState.RELEASED) {
            this.player.reset();
        }
        this.audioFocusHelper.abandonFocus();
        this.focusState = FocusState.NoFocusNoDuck;
        stopForeground(true);
        setPlaybackState(PlaybackState.Stopped);
        stopSelf();
        onPlaybackStopped();
    }

    void skip() {
        if (this.playlist != null && this.playlist.next(AdvanceMode.MANUAL)) {
            playTrack(this.playlist.getCurrentIndex());
        }
    }

    void previous() {
        if (this.playlist != null && this.playlist.previous()) {
            playTrack(this.playlist.getCurrentIndex());
        }
    }

    void rewind() {
        if (this.player.supports(PlayerCommand.SEEK_TO)) {
            this.player.seekTo(0);
            onTrackProgress(this.nowPlayingText, 0);
        }
    }

    void releasePlayer() {
        stop();
        this.player.release();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setPlaybackState(PlaybackState.Playing);
        setNotificationText(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        startPlayback();
        if (this.sourceInfo.getType().isLiveStream()) {
            this.handler.post(new PrepareAudioAction(this, this.sourceInfo.getId()));
        }
    }

    /** At a track's end, playback stops unless onPlaybackCompleted has started another track. */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        onPlaybackCompleted();
        if (isPlaying()) {
            stop();
        }
    }

    /** Stops, then tells the screen why; the error is handled, so no completion follows. */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        stop();
        sendBroadcast(broadcast("ERROR").putExtra(PREFIX + "extra.ERROR_MESSAGE",
                getString(R.string.audio_error_playing, getTrackTitle())));
        return true;
    }

    @Override
    public void onFocusGain() {
        this.focusState = FocusState.Focused;
        if (isPlaying()) {
            this.player.setVolume(1f, 1f);
        } else if (isPaused() && this.resumeOnFocusGain) {
            setPlaybackState(PlaybackState.Playing);
            startPlayback();
        }
    }

    @Override
    public void onFocusLoss(boolean canDuck) {
        this.focusState = canDuck ? FocusState.NoFocusCanDuck : FocusState.NoFocusNoDuck;
        if (isPlaying() && canDuck) {
            this.player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        } else {
            pause(false);
        }
    }

    /** Asks for audio focus before playing, unless it is held. */
    void onAudioFocusGained() {
        if (this.focusState != FocusState.Focused && this.audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            this.focusState = FocusState.Focused;
        }
    }

    // Reactions for subclasses; the base's own handling is done where they are called.
    /** A new track is loading. */
    protected void onPlaybackReset() {}

    protected void onPlaybackPaused() {}

    protected void onPlaybackStopped() {}

    /** At a track's end the playlist's modes may pick the next track; with none picked, onCompletion stops. */
    protected void onPlaybackCompleted() {
        if (this.playlist != null && AudioItem.isSameItem(this.playlist.getCurrentItem(), this.sourceInfo)
                && this.playlist.next(AdvanceMode.AUTOMATIC)) {
            playTrack(this.playlist.getCurrentIndex());
        }
    }

    protected void onTrackTitleChanged(String title) {
        sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", title));
    }

    protected void onTrackProgress(String title, long positionMillis) {
        sendBroadcast(broadcast("POSITION_CHANGED").putExtra(PREFIX + "extra.SEEK_POSITION", (int) positionMillis));
    }

    /** Reports the position, for the screen's clock. */
    void refresh() {
        onTrackProgress(this.nowPlayingText, getPosition());
    }

    /** Comes back in a second while playing. */
    void update() {
        if (isPlaying()) {
            this.handler.postDelayed(this.positionRefresh, 1000);
        }
    }

    void setPlaybackState(PlaybackState state) {
        this.playbackState = state;
        if (this.playlist != null) {
            this.playlist.setPlaybackState(state);
        }
        sendBroadcast(broadcast("STATE_CHANGED").putExtra(PREFIX + "extra.STATE", state.name())
                .putExtra(PREFIX + "extra.PLAYER_TYPE", getPlayerType()));
    }

    private Intent broadcast(String name) {
        return new Intent(PREFIX + "broadcast." + name).setPackage(getPackageName());
    }

    /** Shows the text in the service's notification, which keeps it in the foreground. */
    void setNotificationText(String text) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("playback", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, "playback");
        } else {
            builder = new Notification.Builder(this);
        }
        startForeground(1, builder.setSmallIcon(R.drawable.ic_launcher_icon).setContentTitle(getString(R.string.app_name))
                .setContentText(text).setOngoing(true).build());
    }

    // The now-playing text: the current item's title, which for a live stream is the title on air.
    String buildTrackInfo() {
        return this.currentItem != null ? this.currentItem.getTitle() : "";
    }

    void updateTrackInfo(String text) {
        this.nowPlayingText = text;
    }

    /** The now-playing text changed: it goes to the screen and the notification once the running callback is done. */
    void notifyItemChanged() {
        this.pendingUpdate = true;
        this.handler.post(new AudioServiceTask(this));
    }

    /** Sends a now-playing change that is still pending. */
    void runPendingUpdate() {
        if (this.pendingUpdate) {
            this.pendingUpdate = false;
            onTrackTitleChanged(this.nowPlayingText);
            if (isPlaying()) {
                setNotificationText(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
            }
        }
    }

    // Lookups of a live stream's title. The item's id is its address.
    void lookupStreamInfo(String uri) {
        if (this.streamInfoTask == null) {
            RemoteTrackInfoTask task = new RemoteTrackInfoTask(new AudioLookupListener(this));
            this.streamInfoTask = task;
            task.execute(uri);
        }
    }

    void finishStreamInfoLookup() {
        this.streamInfoTask = null;
    }

    void scheduleStreamInfoLookup(String uri, long delayMillis) {
        this.handler.postDelayed(new PrepareAudioAction(this, uri), delayMillis);
    }

    void lookupMetadata(String uri) {
        if (this.metadataTask == null) {
            InfoLoadTask task = new InfoLoadTask(new MetadataListener(this));
            this.metadataTask = task;
            task.execute(uri);
        }
    }

    /** Passes the tags' title on to the playback listener, with the track's listed title as the fallback. */
    void resolveSource(MediaMetadata metadata) {
        new AudioPlaybackListener(this).onSourceResolved(metadata != null ? metadata.getTitle() : null, this.sourceInfo.getTitle());
    }

    void finishMetadataLookup() {
        this.metadataTask = null;
    }

    void scheduleMetadataLookup(String uri, long delayMillis) {
        this.handler.postDelayed(new ReleaseAudioAction(this, uri), delayMillis);
    }

    /** Drops every scheduled lookup and update and cancels the running lookups. */
    private void stopLookups() {
        this.handler.removeCallbacksAndMessages(null);
        this.pendingUpdate = false;
        if (this.streamInfoTask != null) {
            this.streamInfoTask.cancel(true);
        }
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
        }
        this.streamInfoTask = this.metadataTask = null;
    }

    public Playlist getPlaylist() {
        return this.playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Takes on the playlist just handed over: it carries the service's state from now on. */
    public void absolveUserInteraction() {
        if (this.playlist != null) {
            this.playlist.setPlaybackState(this.playbackState);
        }
    }

    /** False when the user has acted, so a pause does not end by itself when focus comes back. */
    public void doubtUserInteraction(boolean doubt) {
        this.resumeOnFocusGain = doubt;
    }

    /** Kept in the playlist, whose next track at a track's end it decides. */
    public void setRepeatMode(RepeatMode repeatMode) {
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return this.playlist != null ? this.playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public AudioItem getCurrentItem() {
        return this.currentItem;
    }

    public PlaybackState getState() {
        return this.playbackState;
    }

    public String getNowPlayingText() {
        return this.nowPlayingText;
    }

    String getTrackTitle() {
        return this.nowPlayingText;
    }

    /** Milliseconds into the track, or -1 with no track loaded. */
    public int getPosition() {
        return isActive() ? this.player.getCurrentPosition() : -1;
    }

    /** The track's length in milliseconds, or -1 while it is unknown, as for a live stream. */
    public int getDuration() {
        return isActive() ? this.player.getDuration() : -1;
    }

    public boolean isPlaying() {
        return this.playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return this.playbackState == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return this.playbackState == PlaybackState.Stopped;
    }

    /** Nothing has been played yet. */
    public boolean isIdle() {
        return this.sourceInfo == null;
    }

    /** A track is loaded: preparing, playing or paused. */
    public boolean isActive() {
        return this.playbackState != PlaybackState.Stopped;
    }

    /** The track comes over the network rather than from a file here. */
    public boolean isStreaming() {
        return this.player.isNetworkSource();
    }
}
