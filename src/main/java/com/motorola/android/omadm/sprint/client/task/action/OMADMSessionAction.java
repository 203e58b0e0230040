/*
 * Base for actions that run one OMA DM session through the Engine and listen to its session
 * callbacks. execute records the session start and announces STARTED to task listeners. It then
 * updates the engine proxy if needed, registers itself as listener and calls the subclass's
 * triggerSession. Next it blocks until onStateChange reports a terminal state, then runs the
 * success, error or cancel handler. mSessionState, mEngineError and the two flags are shared
 * between execute and the callbacks under this object's monitor. A cancel intent stops the engine
 * session only once a session has been triggered.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;
import android.content.Intent;

import com.motorola.android.omadm.common.client.engine.DmSessionState;
import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.engine.SessionListener;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.TaskListenerManager;
import com.motorola.android.omadm.sprint.client.task.base.SessionType;
import com.motorola.android.omadm.sprint.client.task.base.TaskCancelException;
import com.motorola.android.omadm.sprint.client.task.base.TaskErrorException;
import com.motorola.android.omadm.sprint.client.task.base.TaskStateImpl;

public abstract class OMADMSessionAction extends AbstractAction implements
        SessionListener {
    private static final String TAG = Utils
            .getShortClassName(OMADMSessionAction.class);

    protected Engine mEngine;
    protected TaskRecorder mTaskRecorder;
    private PrepareNetworkAction mPrepareNetworkAction;
    private RollbackAction mRollbackAction;
    private UpdateOverlayAction mUpdateOverlayAction;

    protected String mSessionId;

    protected int mEngineError;
    protected DmSessionState mSessionState;
    protected TaskListenerManager mTaskListenerManager;

    /**
     * Volatile because execute reads them after leaving the synchronized block, and notify(Intent)
     * and the callbacks write them from elsewhere.
     */
    protected volatile boolean mSessionResultNotified;
    protected volatile boolean mSessionTriggered;

    public OMADMSessionAction(Context context, String taskId,
            SessionType sessionType, Engine engine,
            TaskListenerManager taskListenerManager,
            PrepareNetworkAction prepareNetworkAction,
            TaskRecorder taskRecorder, RollbackAction rollbackAction,
            UpdateOverlayAction updateOverlayAction) {
        super(context);

        ArgumentUtils.checkForContent(taskId);
        ArgumentUtils.checkForNull(sessionType);
        ArgumentUtils.checkForNull(engine);
        ArgumentUtils.checkForNull(taskListenerManager);
        ArgumentUtils.checkForNull(prepareNetworkAction);
        ArgumentUtils.checkForNull(rollbackAction);
        ArgumentUtils.checkForNull(updateOverlayAction);

        // Called before any subclass constructor body runs, so implementations must not rely on
        // subclass fields.
        mSessionId = generateSessionId(taskId);
        mSessionType = sessionType;
        mEngine = engine;
        mTaskListenerManager = taskListenerManager;
        mPrepareNetworkAction = prepareNetworkAction;
        mTaskRecorder = taskRecorder;
        mRollbackAction = rollbackAction;
        mUpdateOverlayAction = updateOverlayAction;
    }

    @Override
    public void execute() throws TaskErrorException, TaskCancelException {
        LogExt.logEnterMethod(TAG);

        mTaskRecorder.recordSessionStart(mSessionId);
        mTaskListenerManager
                .notifyAllListener(new TaskStateImpl(mSessionType,
                        DmSessionState.STARTED));

        // Done before registering and triggering, because restarting the engine after the session
        // starts would disturb it.
        setProxyAndRestartEngineIfNeed();
        registerEngineListener();
        try {
            triggerSession();
            waitForSessionResult();
        } catch (RuntimeException e) {
            throw e;
        } finally {
            // The listener is released even when a handler throws the task cancel or error
            // exception, so a later session can register.
            unregisterEngineListener();
        }
    }

    protected abstract void triggerSession();

    private void setProxyAndRestartEngineIfNeed() {
        LogExt.logEnterMethod(TAG);
        String newProxy = mPrepareNetworkAction.getOMADMProxyAddress();
        String currentProxy = mEngine.getConfig("PROXY");
        LogExt.d(TAG, "current proxy is " + currentProxy
                + ", while new proxy is " + newProxy);
        // A null new proxy leaves the engine untouched. For example, current "a:80" with new
        // "b:80" sets the config and restarts the engine, while equal values do nothing.
        if (newProxy != null && !newProxy.equals(currentProxy)) {
            LogExt.d(TAG, "update proxy and restart engine");
            mEngine.setConfig("PROXY", newProxy);
            mEngine.restart();
        }
    }

    private void registerEngineListener() {
        LogExt.logEnterMethod(TAG);
        mEngine.registerSessionListener(this);
    }

    private void waitForSessionResult() throws TaskErrorException,
            TaskCancelException {
        LogExt.logEnterMethod(TAG);
        synchronized (this) {
            // Checked under the same lock that synchronized onStateChange holds while setting the
            // flag. A result that arrived before this point skips the wait instead of blocking
            // forever.
            if (!mCancelEventLogger.needCancel() && !mSessionResultNotified) {
                try {
                    LogExt.d(TAG, "begin to wait");
                    wait();
                    LogExt.d(TAG, "finish wait");
                } catch (InterruptedException e) {
                    LogExt.e(TAG, e);
                    throw new TaskErrorException(mSessionType, 1004);
                }
            }
        }

        // Cancellation is checked first, and handleCancelCase always throws. A pending cancel
        // therefore wins even over a reported success.
        if (mCancelEventLogger.needCancel()) {
            handleCancelCase();
        }
        // If neither flag is set after the wait, the method returns without running any handler.
        if (mSessionResultNotified) {
            switch (mSessionState) {
            case SUCCESSFUL:
                handleSuccessCase();
                break;
            case ERROR:
                handleErrorCase();
                break;
            case CANCELLED:
                handleCancelCase();
                break;
            // STARTED is never a terminal result, so reaching here with it is treated as an
            // illegal state.
            default:
                throw new RuntimeException(
                        "mSessionResultNotified=true mSessionState="
                                + mSessionState);
            }
        }
    }

    /**
     * Cancel and error roll back before recording the finish and then throw. Success applies the
     * overlay update and returns normally.
     */
    protected void handleCancelCase() throws TaskCancelException {
        LogExt.logEnterMethod(TAG);
        mRollbackAction.execute();
        mTaskRecorder.recordSessionFinish();
        throw new TaskCancelException(mSessionType);
    }

    protected void handleSuccessCase() throws TaskErrorException {
        LogExt.logEnterMethod(TAG);
        mUpdateOverlayAction.execute();
        mTaskRecorder.recordSessionFinish();
    }

    protected void handleErrorCase() throws TaskErrorException {
        LogExt.logEnterMethod(TAG);
        mRollbackAction.execute();
        mTaskRecorder.recordSessionFinish();
        throw new TaskErrorException(mSessionType, mEngineError);
    }

    private void unregisterEngineListener() {
        mEngine.unregisterSessionListener();
    }

    /**
     * A callback carrying another session's id raises a RuntimeException instead of changing
     * state. STARTED is only forwarded to task listeners and does not wake execute.
     */
    @Override
    public synchronized void onStateChange(DmSessionState sessionState,
            int engineError, String sessionId) {
        ArgumentUtils.checkForNull(sessionState);
        checkForSessionId(sessionId);
        switch (sessionState) {
        case SUCCESSFUL:
            mSessionState = DmSessionState.SUCCESSFUL;
            notifyForSessionResult();
            break;
        case ERROR:
            mSessionState = DmSessionState.ERROR;
            mEngineError = engineError;
            notifyForSessionResult();
            break;
        case CANCELLED:
            mSessionState = DmSessionState.CANCELLED;
            notifyForSessionResult();
            break;
        case STARTED:
            mSessionState = DmSessionState.STARTED;
            mTaskListenerManager.notifyAllListener(new TaskStateImpl(
                    mSessionType, mSessionState));
            break;
        default:
            throw new RuntimeException("Unsupported Session State "
                    + sessionState);
        }
    }

    private void checkForSessionId(String sessionId) {
        if (!mSessionId.equals(sessionId)) {
            throw new RuntimeException("mSessionId=" + mSessionId
                    + " sessionId=" + sessionId);
        }
    }

    /**
     * The flag is set before notify so the waiting thread sees it when it wakes. The lock is
     * reentrant, because the caller onStateChange already holds it.
     */
    private void notifyForSessionResult() {
        mSessionResultNotified = true;
        synchronized (this) {
            this.notify();
        }
    }

    @Override
    public void notify(Intent intent) {
        LogExt.logEnterMethod(TAG);
        super.notify(intent);
        String action = intent.getAction();
        // The lock orders this with triggerSession. Cancelling the engine session only happens
        // once the session was actually triggered.
        if ("ACTION_CANCEL".equals(action)) {
            synchronized (this) {
                if (mSessionTriggered) {
                    LogExt.d(TAG, "try to cancel current session");
                    mEngine.cancelCurrentSession();
                }
            }
        }
    }

    protected abstract String generateSessionId(String taskId);
}
