/*
 * A one-way cancel flag; volatile lets other threads see cancel without locking.
 */
package com.ixlerel.dev397790.app670927;

public class CancelFlagImpl implements CancelFlag {

    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
