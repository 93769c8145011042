package com.ixlerel.dev397790.app670927;

import java.util.concurrent.atomic.AtomicInteger;

/** Request codes for PendingIntents: each call gives another one, so no intent replaces another. */
public final class IdGenerator {

    private static final AtomicInteger LAST = new AtomicInteger();

    private IdGenerator() {
    }

    public static int next() {
        // Starts at 1; unique only within the process, since the counter restarts with it.
        return LAST.incrementAndGet();
    }
}
