/*
 * Runnable that starts a stream info lookup on AudioService for the stored URI, so the lookup can
 * be posted or delayed.
 */
package com.mivorio.dev315366.app300122;

final class PrepareAudioAction implements Runnable {
    final String uri;
    final AudioService service;

    PrepareAudioAction(AudioService audioService, String str) {
        this.service = audioService;
        this.uri = str;
    }

    @Override
    public final void run() {
        this.service.lookupStreamInfo(this.uri);
    }
}
