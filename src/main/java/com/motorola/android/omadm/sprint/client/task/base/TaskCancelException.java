package com.motorola.android.omadm.sprint.client.task.base;

/**
 * This exception will be thrown by task which is cancelled.
 *
 */
public class TaskCancelException extends TaskFailureException {
    private static final long serialVersionUID = -9211444135342885156L;

    /**
     * Constructor.
     * @param sessionType The session type of task
     */
    public TaskCancelException(SessionType sessionType) {
        // Cancellation goes down the failure path, so code catching TaskFailureException also
        // catches this. The user is notified by default.
        super(sessionType);
    }


    /**
     * Constructor.
     * @param sessionType The session type of task
     * @param needNotifyUser Whether need notify user
     */
    public TaskCancelException(SessionType sessionType, boolean needNotifyUser) {
        super(sessionType, needNotifyUser);
    }
}
