package com.ixlerel.dev397790.app670927;

import android.os.Handler;
import android.os.Looper;

/** Runs a tick on the main thread every half second, from start until stop. */
public class BlinkTask {

    private static final long INTERVAL_MILLIS = 500;

    /**
     * Bound to the main looper, so ticks run on the main thread whichever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            tick.run();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public BlinkTask(Runnable tick) {
        this.tick = tick;
    }

    /** Starts ticking, or starts over when already ticking. */
    public void start() {
        // Removing first keeps a second start from running two chains of ticks; the first tick
        // comes 500 ms later, not at once.
        handler.removeCallbacks(repeat);
        handler.postDelayed(repeat, INTERVAL_MILLIS);
    }

    public void stop() {
        handler.removeCallbacks(repeat);
    }
}
