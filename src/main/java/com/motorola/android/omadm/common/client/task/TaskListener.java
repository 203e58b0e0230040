/*
 * Callback that observers of a task implement to hear of each state change.
 */
package com.motorola.android.omadm.common.client.task;

public interface TaskListener {
    void onStateChange(TaskState state);
}
