package com.motorola.android.omadm.sprint.client.task.base;

import com.motorola.android.omadm.common.client.engine.DmSessionState;
import com.motorola.android.omadm.common.client.task.TaskState;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;

/**
 * This class is the implementation of TaskState.
 *
 */
public class TaskStateImpl implements TaskState {
    private SessionType mSessionType;
    private DmSessionState mState;
    /**
     * -1 marks fields the chosen constructor leaves unset, such as the retry values on a plain
     * state.
     */
    private int mErrorNumber = -1;
    private int mRetryNo = -1;
    private int mTotalRetryNumber = -1;
    /**
     * HFAActivity reads this interval as seconds.
     */
    private int mRetryInterval = -1;

    private boolean mAutoContinue;

    private boolean mReboot = false;

    /**
     * Constructor for error state.
     * @param sessionType The session type
     * @param errorNumber The error number
     */
    public TaskStateImpl(SessionType sessionType, int errorNumber) {
        // Only a positive error number is accepted. The state is always ERROR for this
        // constructor.
        ArgumentUtils.checkPositiveInteger(errorNumber);

        mSessionType = sessionType;
        mState = DmSessionState.ERROR;
        mErrorNumber = errorNumber;
    }

    /**
     * Constructor.
     * @param sessionType Session type
     * @param state Session state
     */
    public TaskStateImpl(SessionType sessionType, DmSessionState state) {
        ArgumentUtils.checkForNull(sessionType);
        ArgumentUtils.checkForNull(state);

        mSessionType = sessionType;
        mState = state;
    }

    /**
     * Constructor for error retry state.
     * @param sessionType The session type
     * @param errorNumber The error number
     * @param retryNo The retry number of this turn.
     * @param totalRetryNumber The total retry number.
     * @param retryInterval The retry interval
     */
    public TaskStateImpl(SessionType sessionType, int errorNumber, int retryNo,
            int totalRetryNumber, int retryInterval) {
        // A retry state is an error state plus retry data. retryNo and totalRetryNumber must be
        // positive, while the interval may be zero.
        this(sessionType, errorNumber);
        ArgumentUtils.checkPositiveInteger(retryNo);
        ArgumentUtils.checkPositiveInteger(totalRetryNumber);
        ArgumentUtils.checkNonNegativeInteger(retryInterval);

        mRetryNo = retryNo;
        mTotalRetryNumber = totalRetryNumber;
        mRetryInterval = retryInterval;
    }

    /**
     * Constructor.
     * @param sessionType Session type
     * @param state Session state
     * @param autoContinue Whether auto continue
     * @param reboot Whether will reboot
     */
    public TaskStateImpl(SessionType sessionType, DmSessionState state, boolean autoContinue,
            boolean reboot) {
        // Only this constructor sets autoContinue and reboot. Every other path leaves them false.
        this(sessionType, state);
        mAutoContinue = autoContinue;
        mReboot = reboot;
    }

    public SessionType getSessionType() {
        return mSessionType;
    }

    public DmSessionState getSessionState() {
        return mState;
    }

    public int getErrorNumber() {
        return mErrorNumber;
    }

    public int getRetryNo() {
        return mRetryNo;
    }

    public int getTotalRetryNumber() {
        return mTotalRetryNumber;
    }

    public int getRetryInterval() {
        return mRetryInterval;
    }

    public boolean autoContinue() {
        return mAutoContinue;
    }

    public boolean reboot() {
        return mReboot;
    }
}
