package com.ixlerel.dev397790.app670927;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part of Android that runs started services, for the app in Robolectric (which only records
 * startService): each started service is created once, handed its intents, and destroyed when it
 * has stopped itself, its work is done and no one is bound to it. Binding a service made
 * bindable creates it and hands over its binder, and is not a start (Robolectric records a bind
 * among the started services).
 */
final class Services {
    private static final Map<Application, Map<Class<?>, Service>> RUNNING = new HashMap<>();
    private static final Map<Application, Set<Class<?>>> BINDABLE = new HashMap<>();
    /** The intents bound since the last settle; each is recorded once more as started. */
    private static final List<Intent> BOUND = new ArrayList<>();
    /** The service each open connection is bound to. */
    private static final Map<ServiceConnection, Class<?>> CONNECTIONS = new HashMap<>();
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
                if (!wasBound(intent)) {
                    get(app, intent).onStartCommand(intent, 0, ++startId);
                }
            }
            boolean working = false;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive() && !isIdle(looper)) {
                    working = true;
                }
            }
            awaitAsyncTasks();
            if (working) {
                busy = true;
                pause(deadline);
            } else {
                for (Map.Entry<Class<?>, Service> entry : running.entrySet().toArray(new Map.Entry[0])) {
                    if (shadowOf(entry.getValue()).isStoppedBySelf() && !CONNECTIONS.containsValue(entry.getKey())) {
                        running.remove(entry.getKey());
                        entry.getValue().onDestroy();
                        busy = true;
                    }
                }
            }
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
        }
    }

    /** A looper is listed a moment before its shadow can tell whether it is idle; until then it is not. */
    private static boolean isIdle(Looper looper) {
        try {
            return shadowOf(looper).isIdle();
        } catch (NullPointerException e) {
            return false;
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
        BINDABLE.computeIfAbsent(app, a -> new HashSet<>()).add(type);
    }

    private static boolean wasBound(Intent intent) {
        for (int i = 0; i < BOUND.size(); i++) {
            if (BOUND.get(i) == intent) {
                BOUND.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Robolectric's ContextImpl, binding the bindable services (robolectric.properties names it). */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Binding extends ShadowContextImpl {
        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            Application app = RuntimeEnvironment.getApplication();
            if (intent.getComponent() != null && BINDABLE.getOrDefault(app, new HashSet<>()).stream()
                    .anyMatch(type -> type.getName().equals(intent.getComponent().getClassName()))) {
                Service service = get(app, intent);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                        service.onBind(intent));
                CONNECTIONS.put(connection, service.getClass());
            }
            BOUND.add(intent);
            return super.bindService(intent, connection, flags);
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            CONNECTIONS.remove(connection);
            super.unbindService(connection);
        }
    }
}
