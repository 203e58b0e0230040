package com.motorola.android.omadm.common.client.service;

import android.content.Intent;

import com.motorola.android.omadm.common.client.task.InvalidTaskRequestException;
import com.motorola.android.omadm.common.client.task.Task;

/**
 * 
 * This interface abstracts the external operations of an {@code OMADMClient},
 * which receives {@code Task} and
 * handles the {@code Task} with responsible {@code Engine}. 
 * In the way, it communicates with the OMADM server specified by {@code Task}.
 * @see com.motorola.android.omadm.common.client.task.Task
 * 
 */
public interface OMADMClient {
    /**
     * This function constructs client components and then starts them.
     * Thus it makes {@code OMADMClient} ready to receive task.
     * 
     * @throws RuntimeException thrown when {@code OMADMClient}
     *             instance has been started.
     */
    void start();

    /**
     * This function stops all the components of {@code OMADMClient}.
     * @throws IllegalStateException thrown when {@code OMADMClient}
     *             instance has not been started.
     */
    void stop();

    /**
     * This interface triggers a task for client processing.
     * 
     * @param intent indicating what operation the client is going to perform.
     * @return a task indicating the immediate intent triggering task.
     * @throws InvalidTaskRequestException thrown when something goes wrong
     *             of the intent.
     */
    Task triggerTask(Intent intent) throws InvalidTaskRequestException;

    /**
     * This interface will get the running task which is being performed by
     * client.
     * 
     * @return task a running task which is being performed.
     * @throws InvalidTaskRequestException when something goes wrong in
     *             the method.
     */
    Task getRunningTask() throws InvalidTaskRequestException;
}
