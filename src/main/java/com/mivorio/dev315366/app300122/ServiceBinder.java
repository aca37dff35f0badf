package com.mivorio.dev315366.app300122;

import android.app.Service;
import android.os.Binder;

/**
 * The binder that the app's services hand out: it gives the bound service itself.
 */
public class ServiceBinder<S extends Service> extends Binder {
    private final S service;

    public ServiceBinder(S service) {
        this.service = service;
    }

    public S getService() {
        return this.service;
    }
}
