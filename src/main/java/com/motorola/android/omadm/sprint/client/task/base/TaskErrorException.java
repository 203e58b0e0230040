package com.motorola.android.omadm.sprint.client.task.base;

/**
 * This exception will be thrown by task when there is error.
 *
 */
public class TaskErrorException extends TaskFailureException {
    private static final long serialVersionUID = 8835482614095918894L;

    /**
     * The constructor always overwrites this. No range check is made on the error number.
     */
    private int mErrorNumber = -1;

    /**
     * Constructor.
     *
     * @param sessionType The session type
     * @param errorNumber The error number
     */
    public TaskErrorException(SessionType sessionType, int errorNumber) {
        super(sessionType);

        mErrorNumber = errorNumber;
    }

    /**
     * Get error number.
     *
     * @return Error number
     */
    public int getErrorNumber() {
        return mErrorNumber;
    }
}
