package com.motorola.android.omadm.sprint.client.task.base;

/**
 * Tasks types.
 *
 */
public enum TaskType {
    /**
     * HFA task type.
     */
    HFA,
    /**
     * CIDC task type.
     */
    CIDC,
    /**
     * CIPRL task type.
     */
    CIPRL,
    /**
     * CIFUMO task type.
     */
    CIFUMO,
    /**
     * CIUU task type.
     */
    CIUU,
    /**
     * NI task type.
     */
    NI
}
