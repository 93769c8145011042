package com.ixlerel.dev397790.app670927;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part of Android that runs started services, for the app in Robolectric (which only records
 * startService): each started service is created once, handed its intents, and destroyed when it
 * has stopped itself and its work is done.
 */
final class Services {
    private static final Map<Application, Map<Class<?>, Service>> RUNNING = new HashMap<>();
    private static int startId;

    private Services() {
    }

    /**
     * Delivers every started intent and waits for the work and broadcasts they lead to. As on a
     * device, the main thread goes on delivering intents and broadcasts while the services' worker
     * threads run, and a service that stopped itself is destroyed once no worker is busy.
     * AsyncTask work is waited for as well.
     */
    static void settle(Application app) {
        Map<Class<?>, Service> running = RUNNING.computeIfAbsent(app, a -> new HashMap<>());
        long deadline = System.currentTimeMillis() + 30_000;
        boolean busy = true;
        while (busy) {
            busy = false;
            ShadowLooper.idleMainLooper();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                get(app, intent).onStartCommand(intent, 0, ++startId);
            }
            boolean working = false;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive() && !shadowOf(looper).isIdle()) {
                    working = true;
                }
            }
            awaitAsyncTasks();
            if (working) {
                busy = true;
                pause(deadline);
            } else {
                for (Map.Entry<Class<?>, Service> entry : running.entrySet().toArray(new Map.Entry[0])) {
                    if (shadowOf(entry.getValue()).isStoppedBySelf()) {
                        running.remove(entry.getKey());
                        entry.getValue().onDestroy();
                        busy = true;
                    }
                }
            }
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
        }
    }

    /** Waits for the AsyncTasks started so far: they run one after another on SERIAL_EXECUTOR. */
    @SuppressWarnings("deprecation")
    private static void awaitAsyncTasks() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pause(long deadline) {
        if (System.currentTimeMillis() > deadline) {
            throw new IllegalStateException("services still busy");
        }
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running service the intent is for, created when it is not running. */
    static Service get(Application app, Intent intent) {
        Map<Class<?>, Service> running = RUNNING.computeIfAbsent(app, a -> new HashMap<>());
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            return running.computeIfAbsent(type, t -> Robolectric.buildService(type, intent).create().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app bind the service: binding hands over the binder of the running service. */
    static void bindable(Application app, Class<? extends Service> type) {
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), get(app, intent).onBind(intent));
    }
}
