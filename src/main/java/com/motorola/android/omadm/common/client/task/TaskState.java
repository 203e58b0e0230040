/*
 * Empty marker type for the states that tasks pass to their listeners.
 */
package com.motorola.android.omadm.common.client.task;

public interface TaskState {
}
