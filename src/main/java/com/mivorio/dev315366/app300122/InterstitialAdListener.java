/*
 * Passes interstitial ad events from the ads library to an InterstitialController. When an ad
 * closes, it restores audio that was paused for the ad, using the shared state in
 * InterstitialHelperBase.
 */
package com.mivorio.dev315366.app300122;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener
extends AdListener {
    final InterstitialController controller;

    InterstitialAdListener(InterstitialController interstitialController) {
        this.controller = interstitialController;
    }

    @Override
    public final void onAdLoaded() {
        this.controller.reportEvent("Received");
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        StringBuilder stringBuilder = new StringBuilder().append("onAdFailedToLoad ").append(errorCode);
        this.controller.reportEvent("Failed");
        // The failed ad is dropped before onLoadFailed runs, so the controller sees no ad during
        // that callback.
        this.controller.interstitialAd = null;
        this.controller.onLoadFailed();
    }

    @Override
    public final void onAdClosed() {
        this.controller.interstitialAd = null;
        Context context = InterstitialHelperBase.adContext;
        // Audio is handled only if the ad paused it and the context is still set. With no pending
        // item, resumePending is cleared instead of starting the service.
        if (context != null && InterstitialHelperBase.pausedForAd) {
            InterstitialHelperBase.restoreAudioState(context);
            if (InterstitialHelperBase.pendingAudioItem != null) {
                // Resume the audio item that was playing before the interstitial was shown.
                Intent intent = new Intent("com.mivorio.dev315366.app300122.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                intent.putExtra("com.mivorio.dev315366.app300122.extra.AUDIO_ITEM", InterstitialHelperBase.pendingAudioItem);
                context.startService(intent);
                InterstitialHelperBase.pendingAudioItem = null;
            } else {
                InterstitialHelperBase.resumePending = false;
            }
        }
        // adContext is cleared on every close, so a repeated close does not restore audio a second
        // time.
        InterstitialHelperBase.adContext = null;
        this.controller.onClosed();
    }
}
