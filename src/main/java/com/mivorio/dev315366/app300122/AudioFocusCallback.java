/*
 * Receives audio focus changes; onFocusLoss's flag is true for a loss during which playback may
 * duck.
 */
package com.mivorio.dev315366.app300122;

public interface AudioFocusCallback {
    void onFocusGain();

    void onFocusLoss(boolean z);
}
