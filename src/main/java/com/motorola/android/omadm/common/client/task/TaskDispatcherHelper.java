package com.motorola.android.omadm.common.client.task;

/**
 * Given to each Task through setTaskDispatcherHelper so it can end itself.
 */
public interface TaskDispatcherHelper {

    /**
     * Finish the running task, but don't stop all the pending task.
     */
    void finishRunningTask();

    /**
     * Finish the running task and stop all the pending task.
     */
    void finishRunningTaskAndStop();
}
