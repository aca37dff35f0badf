/*
 * Runnable that calls AudioService.runPendingUpdate, so the pending update can be posted or
 * scheduled as a task.
 */
package com.mivorio.dev315366.app300122;

final class AudioServiceTask implements Runnable {
    final AudioService service;

    AudioServiceTask(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void run() {
        this.service.runPendingUpdate();
    }
}
