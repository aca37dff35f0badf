package com.mivorio.dev315366.app300122;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the given runnable every half second on the main thread between startBlinking and
 * stopBlinking; the screen gives it the runnable that blinks the time view while paused.
 */
final class ProgressTicker implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private boolean running;

    ProgressTicker(Runnable tick) {
        this.tick = tick;
    }

    void startBlinking() {
        if (!running) {
            running = true;
            handler.post(this);
        }
    }

    void stopBlinking() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        tick.run();
        handler.postDelayed(this, 500L);
    }
}
