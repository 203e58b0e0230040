/*
 * Runs a CIFUMO session as a task with no UI. A fixed list of actions takes a wake lock, prepares
 * the network, wraps the CIFUMO action in start and stop notifications, restores the network,
 * releases the lock and ends normally. A cancel or error from any step stops the list and runs the
 * shared failure list. The task reports that it need not run immediately.
 */
package com.motorola.android.omadm.sprint.client.task;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.action.Action;
import com.motorola.android.omadm.sprint.client.task.action.CIFUMOAction;
import com.motorola.android.omadm.sprint.client.task.action.DisableUIAction;
import com.motorola.android.omadm.sprint.client.task.action.LaunchUIAction;
import com.motorola.android.omadm.sprint.client.task.base.SessionType;
import com.motorola.android.omadm.sprint.client.task.base.TaskCancelException;
import com.motorola.android.omadm.sprint.client.task.base.TaskErrorException;
import com.motorola.android.omadm.sprint.client.task.base.TaskType;

import java.util.ArrayList;
import java.util.List;

/**
 * CIFUMO Task
 *
 */
public class CIFUMOTask extends AbstractTask {

    /** Log Tag */
    private static final String TAG = Utils.getShortClassName(CIFUMOTask.class);

    private CIFUMOAction mCIFUMOAction;

    /**
     * Inits a new task
     */
    public CIFUMOTask(Context context, Engine engine, TaskRecorder taskRecorder) {
        // pass all the params to the super class
        super(context, engine, taskRecorder);
        LogExt.logEnterMethod(TAG);

        // Set here because this class extends AbstractTask directly; runAction copies it onto each
        // action before executing it.
        mSessionType = SessionType.CIFUMO;
		mCIFUMOAction = new CIFUMOAction(context, mId, engine,
				mTaskListenerManager, mPrepareNetworkAction, taskRecorder,
				mRollbackAction, mUpdateOverlayAction);

        // Both actions share the task's cancel logger, which notify updates when an ACTION_CANCEL
        // intent arrives.
        mPrepareNetworkAction.setCancelEventLogger(mCancelEventLogger);
        mCIFUMOAction.setCancelEventLogger(mCancelEventLogger);

        // With false, getFailureActionList queues only network recovery, wake-lock release and
        // normal end. It never queues a failing-result screen or the disable-UI action, which is
        // null here.
        mHasUI = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean needExecuteImmediately() {
        LogExt.logEnterMethod(TAG);
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected LaunchUIAction getLaunchUIAction(Context context) {
        // There is no UI here; getActionList never adds mLaunchUIAction, so the null is never run.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DisableUIAction getDisableUIAction(Context context) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TaskType getTaskType() {
        return TaskType.CIFUMO;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void startInThread() throws TaskErrorException, TaskCancelException {
        List<Action> actionList = getActionList();
        try {
            for (Action action : actionList) {
                runAction(action);
            }
        } catch (TaskCancelException e) {
            // The exception skips the remaining steps; handleFailure then recovers the network,
            // releases the lock and ends. Exceptions thrown by that list reach TaskThread, which
            // runs the unexpected-end action.
            handleFailure(mShowCancelAction, e);
        } catch (TaskErrorException e) {
            mShowErrorAction.setErrorNumber(e.getErrorNumber());
            handleFailure(mShowErrorAction, e);
        }
    }

    private List<Action> getActionList() {
        List<Action> actionList = new ArrayList<Action>();

        actionList.add(mAcquireWakeLockAction);
        actionList.add(mPrepareNetworkAction);
        actionList.add(mOMADMStartNotificationAction);
        actionList.add(mCIFUMOAction);
        actionList.add(mOMADMStopNotificationAction);
        actionList.add(mRecoverNetworkAction);
        actionList.add(mReleaseWakeLockAction);
        actionList.add(mNormalEndAction);

        return actionList;
    }
}
