/*
 * Runs a background CIUU session as a fixed chain of actions, executed one after another on the
 * task's own thread, with no launch or disable UI action. The constructor builds the CIUUAction
 * from the engine and from actions the base class already holds, and startInThread walks the list
 * from getActionList in order. A cancel or error thrown by any action stops the walk at that point
 * and passes control to the base class's cancel or error action through handleFailure.
 */
package com.motorola.android.omadm.sprint.client.task;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.action.Action;
import com.motorola.android.omadm.sprint.client.task.action.CIUUAction;
import com.motorola.android.omadm.sprint.client.task.action.DisableUIAction;
import com.motorola.android.omadm.sprint.client.task.action.LaunchUIAction;
import com.motorola.android.omadm.sprint.client.task.base.SessionType;
import com.motorola.android.omadm.sprint.client.task.base.TaskCancelException;
import com.motorola.android.omadm.sprint.client.task.base.TaskErrorException;
import com.motorola.android.omadm.sprint.client.task.base.TaskType;

import java.util.ArrayList;
import java.util.List;

public class CIUUTask extends AbstractTask {
    private static final String TAG = Utils.getShortClassName(CIUUTask.class);

    private CIUUAction mCIUUAction;

    public CIUUTask(Context context, Engine engine, TaskRecorder taskRecorder) {
        super(context, engine, taskRecorder);
        LogExt.logEnterMethod(TAG);

        // Set once here; startInThread never changes it, so every action in this task runs under
        // the CIUU session type.
        mSessionType = SessionType.CIUU;

        // The CIUU action is handed the same prepare-network, rollback and update-overlay actions
        // that the base class owns, so it shares their state with the rest of this task's list.
        mCIUUAction = new CIUUAction(context, mId, engine, mTaskListenerManager,
                mPrepareNetworkAction, taskRecorder, mRollbackAction, mUpdateOverlayAction);
        // The network preparation and the CIUU action both report cancellations through the single
        // logger inherited from the base class.
        mPrepareNetworkAction.setCancelEventLogger(mCancelEventLogger);
        mCIUUAction.setCancelEventLogger(mCancelEventLogger);

        // Matches the two UI getters below, which return null.
        mHasUI = false;
    }

    @Override
    public boolean needExecuteImmediately() {
        LogExt.logEnterMethod(TAG);
        // Always false here, while HFATask returns true.
        return false;
    }

    @Override
    protected LaunchUIAction getLaunchUIAction(Context context) {
        // CIUUTask is not visible to user, so doesn't need UI
        return null;
    }

    @Override
    protected DisableUIAction getDisableUIAction(Context context) {
        // CIUUTask is not visible to user, so doesn't need UI
        return null;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.CIUU;
    }

    @Override
    protected void startInThread() throws TaskErrorException, TaskCancelException {
        List<Action> actionList = getActionList();
        try {
            for (Action action : actionList) {
                runAction(action);
            }
        } catch (TaskCancelException e) {
            // A cancel skips every remaining list entry, including network recovery and wake lock
            // release, and leaves the rest to handleFailure with the cancel action.
            handleFailure(mShowCancelAction, e);
        } catch (TaskErrorException e) {
            // The exception's error number is copied into the error action before handleFailure
            // runs it.
            mShowErrorAction.setErrorNumber(e.getErrorNumber());
            handleFailure(mShowErrorAction, e);
        }
    }

    /**
     * The wake lock and network are set up before the start notification and the CIUU session, and
     * stop notification, network recovery and wake lock release follow it, with the normal-end
     * action last; a new list is built on each call.
     */
    private List<Action> getActionList() {
        List<Action> result = new ArrayList<Action>();

        result.add(mAcquireWakeLockAction);
        result.add(mPrepareNetworkAction);
        result.add(mOMADMStartNotificationAction);
        result.add(mCIUUAction);
        result.add(mOMADMStopNotificationAction);
        result.add(mRecoverNetworkAction);
        result.add(mReleaseWakeLockAction);
        result.add(mNormalEndAction);

        return result;
    }
}
