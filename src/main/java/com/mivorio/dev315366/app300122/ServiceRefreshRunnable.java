/*
 * Each run calls refresh and then update on the host's service, in that order.
 */
package com.mivorio.dev315366.app300122;

final class ServiceRefreshRunnable implements Runnable {
    final ServiceHost host;

    ServiceRefreshRunnable(ServiceHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        this.host.service.refresh();
        this.host.service.update();
    }
}
