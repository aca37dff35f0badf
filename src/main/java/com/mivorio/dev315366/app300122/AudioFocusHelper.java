/*
 * Wraps AudioManager focus requests for the music stream and turns system focus changes into
 * AudioFocusCallback calls. The same instance is passed as the listener to both the request and
 * the abandon call, so abandonFocus releases the focus that requestFocus obtained.
 */
package com.mivorio.dev315366.app300122;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    AudioFocusCallback callback;

    public AudioFocusHelper(Context context, AudioFocusCallback audioFocusCallback) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = audioFocusCallback;
    }

    public final boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this);
    }

    /**
     * duration is an AudioManager focus-gain constant; the result is true only when the request is
     * granted at once.
     */
    public final boolean requestFocus(int duration) {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, duration);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Without a callback, focus changes are dropped.
        if (this.callback != null) {
            switch (focusChange) {
                // -3 is AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, reported with true; -2 and -1 are
                // transient and permanent losses, reported with false; 1 is AUDIOFOCUS_GAIN. Other
                // codes, such as the transient gains, are ignored.
                case -3:
                    this.callback.onFocusLoss(true);
                    return;
                case -2:
                case -1:
                    this.callback.onFocusLoss(false);
                    return;
                case 1:
                    this.callback.onFocusGain();
                    return;
                default:
                    return;
            }
        }
    }
}
