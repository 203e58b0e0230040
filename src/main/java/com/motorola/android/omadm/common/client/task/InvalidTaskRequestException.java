package com.motorola.android.omadm.common.client.task;

/**
 * Checked exception for a task request that cannot be served. TaskFactory.getTask and
 * TaskDispatcher.getRunningTask declare it, so their callers must handle it.
 */
public class InvalidTaskRequestException extends Exception {

    /**
     * Kept fixed so serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = -9087216983547482148L;

    /**
     * Default constructor.
     */
    public InvalidTaskRequestException() {
        super();
    }

    /**
     * Constructor with a <b>cause</b>.
     * 
     * @param throwable An exception wrapped by this exception
     */
    public InvalidTaskRequestException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Constructor with a <b>exceptionMessage</b>.
     * 
     * @param exceptionMessage
     */
    public InvalidTaskRequestException(String exceptionMessage) {
        super(exceptionMessage);
    }

    /**
     * Constructor with a <b>exceptionMessage</b> and a <b>cause</b>.
     * 
     * @param exceptionMessage
     * @param throwable An exception wrapped by this exception
     */
    public InvalidTaskRequestException(String exceptionMessage, Throwable throwable) {
        super(exceptionMessage, throwable);
    }
}
