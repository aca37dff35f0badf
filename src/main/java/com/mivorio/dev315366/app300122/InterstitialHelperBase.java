package com.mivorio.dev315366.app300122;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The audio around an interstitial: the playing track is paused and kept while the ad shows, and
 * the ad's close (InterstitialAdListener) restores the state and resumes that track.
 */
final class InterstitialHelperBase {
    static Context adContext;
    static boolean pausedForAd;
    static AudioItem pendingAudioItem;
    static boolean resumePending;

    private InterstitialHelperBase() {
    }

    static void pauseForAd(Context context) {
        adContext = context.getApplicationContext();
        final Context appContext = adContext;
        Intent intent = new Intent("com.mivorio.dev315366.app300122.audio.action.START", null, appContext, AudioService.class);
        appContext.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                AudioService service = ((ServiceBinder<AudioService>) binder).getService();
                if (service.isPlaying()) {
                    pendingAudioItem = service.getCurrentItem();
                    pausedForAd = true;
                    service.pauseIfPlaying();
                }
                appContext.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /** The pause is over; the kept track, if any, is now to be resumed. */
    static void restoreAudioState(Context context) {
        pausedForAd = false;
        resumePending = true;
    }
}
