package com.motorola.android.omadm.common.client.task;

public interface TaskDispatcher {
    void start();

    void stop();

    /*
     * Call this method to request to execute a Task
     */
    void triggerTask(Task task);

    /**
     * Declares InvalidTaskRequestException, so callers must handle this checked case.
     */
    Task getRunningTask() throws InvalidTaskRequestException;
}
