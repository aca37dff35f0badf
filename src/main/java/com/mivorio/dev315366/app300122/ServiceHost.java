package com.mivorio.dev315366.app300122;

/**
 * Holds the service that ServiceRefreshRunnable refreshes.
 */
final class ServiceHost {
    final AudioService service;

    ServiceHost(AudioService audioService) {
        this.service = audioService;
    }
}
