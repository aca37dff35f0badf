package com.mivorio.dev315366.app300122;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's playback mode setting ("playback_mode": STREAM, the default, or DOWNLOAD_AND_PLAY).
 */
final class PodcastPreferences {
    static PlaybackMode getPlaybackMode(Context context) {
        return PlaybackMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("playback_mode", PlaybackMode.STREAM.name()));
    }
}
