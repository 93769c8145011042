package com.ixlerel.dev397790.app670927;

/**
 * Lets one thread ask a load, save or download running on another to stop.
 */
public interface CancelFlag {

    /**
     * Called from a thread other than the work's, so the flag must be visible across threads.
     */
    void cancel();

    boolean isCancelled();
}
