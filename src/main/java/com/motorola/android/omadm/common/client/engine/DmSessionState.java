package com.motorola.android.omadm.common.client.engine;

/**
 *
 * This enum describes all the possible states at various stages in a Dm
 * session.
 *
 *
 */
public enum DmSessionState {
    UNSTARTED,
    /**
     * sometimes it needs sub session id info from NIA so it waits for UI.
     */
    WAIT_FOR_NIA_INFORMATION,
    STARTED,
    CANCELLED,
    SUCCESSFUL,
    ERROR,

    /**
     * sometimes it needs sub session id info from NIA so it receives NULL
     * info.
     */
    EMPTY;
}
