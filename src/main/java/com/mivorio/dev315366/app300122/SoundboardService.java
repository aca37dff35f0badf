/*
 * AudioService for soundboard clips: onStartCommand maps soundboard action strings to the
 * inherited playback methods, and the get...Action methods return the same strings. Asking to play
 * while a clip is playing first rewinds it to the start, onPrepared starts playback as soon as the
 * player is ready, and the track title, progress and most lifecycle callbacks are empty.
 */
package com.mivorio.dev315366.app300122;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService
{

	public SoundboardService()
	{
		super();
	}
    
	@Override
	final void playFromIntent(Intent intent)
	{
		// restart the sound from the beginning if it is already playing
		if (playbackState == PlaybackState.Playing && player != null && player.supports(PlayerCommand.SEEK_TO))
		{
			player.seekTo(0);
		}
		super.playFromIntent(intent);
	}

	@Override
	protected final void onTrackTitleChanged(String nonexistent) {}
	@Override
	protected final void onTrackProgress(String nonexistent, long nonexistentMore) {}
	@Override
	final int getPlayerType() { return 1; }
	@Override
	final int getStreamType() { return 2; }
	
	@Override
	public final String getPlayAction() { return "com.mivorio.dev315366.app300122.soundboard.action.PLAY"; }
	@Override
	public final String getPauseAction() { return "com.mivorio.dev315366.app300122.soundboard.action.PAUSE"; }
	@Override
	public final String getStopAction() { return "com.mivorio.dev315366.app300122.soundboard.action.STOP"; }
	@Override
	public final String getSkipAction() { return "com.mivorio.dev315366.app300122.soundboard.action.SKIP"; }
	@Override
	public final String getRewindAction() { return "com.mivorio.dev315366.app300122.soundboard.action.REWIND"; }

	@Override
	protected final void onPlaybackReset() {}
	@Override
	protected final void onPlaybackPaused() {}

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind returns a new binder that wraps this service.
        return new ServiceBinder(this);
    }

	@Override
	public void onPrepared(MediaPlayer mediaPlayer)
	{
		// State becomes Playing before startPlayback, and the notification shows the track title
		// followed by the playing string.
		setPlaybackState(PlaybackState.Playing);
		setNotificationText(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayback();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Null intents and unknown actions fall through without doing anything.
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app300122.soundboard.action.PLAY".equals(action))
			{
				playFromIntent(intent);
			}
			else if ("com.mivorio.dev315366.app300122.soundboard.action.PAUSE".equals(action))
			{
				pause(true);
			}
			else if ("com.mivorio.dev315366.app300122.soundboard.action.SKIP".equals(action))
			{
				skip();
			}
			else if ("com.mivorio.dev315366.app300122.soundboard.action.STOP".equals(action))
			{
				stop();
			}
			else if ("com.mivorio.dev315366.app300122.soundboard.action.REWIND".equals(action))
			{
				rewind();
			}
			else if ("com.mivorio.dev315366.app300122.soundboard.action.URL".equals(action))
			{
				playUrl(intent);
			}
			else if ("com.mivorio.dev315366.app300122.soundboard.action.PAUSE_IF_PLAYING".equals(action))
			{
				pauseIfPlaying();
			}
			else if ("com.mivorio.dev315366.app300122.soundboard.action.PLAY_IF_PAUSED".equals(action))
			{
				playIfPaused(intent);
			}
		}
		// START_NOT_STICKY: if the system kills the service it is not restarted until a new intent
		// arrives.
		return START_NOT_STICKY;
	}

	@Override
	protected final void onPlaybackStopped() {}
	@Override
	protected final void onPlaybackCompleted() {}

	@Override
	final void onAudioFocusGained()
	{
		// Requests focus only when not already focused, and marks the state Focused only if the
		// request returns true.
		if (focusState != FocusState.Focused && (audioFocusHelper != null && audioFocusHelper.requestFocus(3)))
		{
			focusState = FocusState.Focused;
		}
	}
}
