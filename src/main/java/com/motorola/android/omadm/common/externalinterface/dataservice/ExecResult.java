package com.motorola.android.omadm.common.externalinterface.dataservice;

/**
 * Outcome of an Exec in the data service. The names are the stored form.
 */
public enum ExecResult {
    SUCCESS, FAILURE, EXEC_ASYNCHRONIZELY
}
