/*
 * Builds the Task that matches an incoming intent, using the given context and engine, or throws
 * when the request cannot become a task.
 */
package com.motorola.android.omadm.common.client.task;

import android.content.Context;
import android.content.Intent;

import com.motorola.android.omadm.common.client.engine.Engine;

/**
 * Factory interface for Tasks.
 */
public interface TaskFactory {
    Task getTask(Context context, Engine engine, Intent intent) throws InvalidTaskRequestException;
}
