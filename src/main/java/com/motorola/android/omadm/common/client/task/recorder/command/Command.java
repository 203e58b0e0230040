/*
 * Minimal contract for a recorded command: a settable numeric id.
 */
package com.motorola.android.omadm.common.client.task.recorder.command;

public interface Command {
    void setId(long id);

    long getId();
}
