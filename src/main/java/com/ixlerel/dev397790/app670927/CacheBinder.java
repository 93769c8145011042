package com.ixlerel.dev397790.app670927;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder a bound service hands its clients. It holds the service weakly, so a client that
 * keeps the binder does not keep a destroyed service alive: serviceRef.get() may return null.
 */
public class CacheBinder<T> extends Binder {

    /**
     * Call get() each time; keeping what it returns would hold the service strongly again.
     */
    public final WeakReference<T> serviceRef;

    public CacheBinder(T service) {
        serviceRef = new WeakReference<T>(service);
    }
}
