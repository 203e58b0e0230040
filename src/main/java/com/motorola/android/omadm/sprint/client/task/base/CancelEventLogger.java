package com.motorola.android.omadm.sprint.client.task.base;

/**
 * Cancel Event Logger. Used to test whether receive cancel event from UI. It is the helper class
 * to handle the multi-thread safety.
 *
 */
public class CancelEventLogger {
    /**
     * Guarded by this object's lock. Nothing here clears it, so once a cancel is logged it stays
     * in effect for this instance.
     */
    private boolean mHasCancelEvent;

    /**
     * Change state to have cancel event.
     */
    public synchronized void logCancelEvent() {
        mHasCancelEvent = true;
    }

    /**
     * Test whether there is cancel event.
     * @return True if there is cancel event. False otherwise.
     */
    public synchronized boolean needCancel() {
        return mHasCancelEvent;
    }
}
