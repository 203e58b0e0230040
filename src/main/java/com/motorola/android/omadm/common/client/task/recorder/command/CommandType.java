/*
 * Names the five kinds of recorded command handled by this package.
 */
package com.motorola.android.omadm.common.client.task.recorder.command;

public enum CommandType {
    GET, REPLACE, ADD, DELETE, EXECUTE
}
