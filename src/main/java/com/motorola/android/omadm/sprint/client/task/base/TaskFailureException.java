package com.motorola.android.omadm.sprint.client.task.base;

import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;

/**
 * This exception will be thrown by task when it is failed.
 *
 */
public class TaskFailureException extends Exception {
    private static final long serialVersionUID = -8180941595537612468L;

    /**
     * Defaults to true, so the one-argument constructor always asks for the user to be notified.
     */
    private boolean mNeedNotifyUser = true;

    private SessionType mSessionType;

    /**
     * Constructor.
     * @param sessionType The session type of task
     */
    public TaskFailureException(SessionType sessionType) {
        // A null session type is rejected, so every failure carries one.
        ArgumentUtils.checkForNull(sessionType);

        mSessionType = sessionType;
    }

    /**
     * Constructor.
     * @param sessionType The session type of task
     * @param needNotifyUser Whether need notify user.
     */
    public TaskFailureException(SessionType sessionType, boolean needNotifyUser) {
        // Only this constructor lets a caller suppress user notification.
        ArgumentUtils.checkForNull(sessionType);

        mSessionType = sessionType;
        mNeedNotifyUser = needNotifyUser;
    }

    /**
     * Indicate whether task engine need show task state.
     *
     * @return True if task engine need show task state. False otherwise.
     */
    public boolean needNotifyUser() {
        return mNeedNotifyUser;
    }
}
