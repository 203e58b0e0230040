package com.motorola.android.omadm.sprint.client.task.base;

/**
 * Sessions types for all tasks.
 *
 */
public enum SessionType {
    /**
     * CIDC session type.
     */
    CIDC,
    /**
     * CIPRL session type.
     */
    CIPRL,
    /**
     * CIFUMO session type.
     */
    CIFUMO,
    /**
     * CIUU session type.
     */
    CIUU,
    /**
     * HFA_CIDC session type.
     */
    HFA_CIDC,
    /**
     * HFA_CIPRL session type.
     */
    HFA_CIPRL,
    /**
     * NI session type.
     */
    NI
}
