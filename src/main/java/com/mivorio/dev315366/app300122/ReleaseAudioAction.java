/*
 * Runnable that starts an AudioService metadata lookup for the stored URI when it runs.
 */
package com.mivorio.dev315366.app300122;

final class ReleaseAudioAction implements Runnable {
    final String uri;
    final AudioService service;

    ReleaseAudioAction(AudioService audioService, String str) {
        this.service = audioService;
        this.uri = str;
    }

    @Override
    public final void run() {
        this.service.lookupMetadata(this.uri);
    }
}
