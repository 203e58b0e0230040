/*
 * Runs a CIPRL session with its own action list and result step. After network recovery, the
 * outcome from the stop-notification action chooses between the success screen and an empty-result
 * screen; the UI is then disabled and the session ends. Cancel and error exceptions from any step
 * stop the list and go to shared failure handling with the cancel or error screen. It overrides
 * startInThread because CITask's list is private and always includes the success screen.
 */
package com.motorola.android.omadm.sprint.client.task;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.sprint.client.task.action.Action;
import com.motorola.android.omadm.sprint.client.task.action.CIAction;
import com.motorola.android.omadm.sprint.client.task.action.CIPRLAction;
import com.motorola.android.omadm.sprint.client.task.action.DisableCIPRLUIAction;
import com.motorola.android.omadm.sprint.client.task.action.DisableUIAction;
import com.motorola.android.omadm.sprint.client.task.action.LaunchCIPRLUIAction;
import com.motorola.android.omadm.sprint.client.task.action.LaunchUIAction;
import com.motorola.android.omadm.sprint.client.task.action.PrepareNetworkAction;
import com.motorola.android.omadm.sprint.client.task.action.ShowEmptyAction;
import com.motorola.android.omadm.sprint.client.task.base.SessionType;
import com.motorola.android.omadm.sprint.client.task.base.TaskCancelException;
import com.motorola.android.omadm.sprint.client.task.base.TaskErrorException;
import com.motorola.android.omadm.sprint.client.task.base.TaskType;

import java.util.ArrayList;
import java.util.List;

/**
 * CIPRL Task
 *
 */
public class CIPRLTask extends CITask {

    /** Show CIPRL Empty Action */
    private ShowEmptyAction mShowCIPRLEmptyAction;

    public CIPRLTask(Context context, Engine engine, TaskRecorder taskRecorder) {
        super(context, engine, taskRecorder, SessionType.CIPRL);
        // Built after super returns because it needs mTaskListenerManager and
        // mReleaseWakeLockAction from AbstractTask; it is only run from startInThread, after
        // construction.
        mShowCIPRLEmptyAction = new ShowEmptyAction(context, mTaskListenerManager,
                mReleaseWakeLockAction);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected LaunchUIAction getLaunchUIAction(Context context) {
        return new LaunchCIPRLUIAction(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DisableUIAction getDisableUIAction(Context context) {
        return new DisableCIPRLUIAction(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CIAction getCIAction(Context context, String taskId,
            Engine engine,
            TaskListenerManager listenerManager, PrepareNetworkAction prepareNetworkAction,
            TaskRecorder taskRecorder) {
        return new CIPRLAction(context, taskId, engine,
                listenerManager, prepareNetworkAction, taskRecorder, mRollbackAction,
                mUpdateOverlayAction);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TaskType getTaskType() {
        return TaskType.CIPRL;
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
                // This is an identity check against the same instance in the list, so the result
                // step runs once, after recovery and before the disable-UI action.
                if (action == mRecoverNetworkAction) {
                    // The result comes from the stop-notification action that ran before recovery
                    // in the same list.
                    // A radio reset chooses the success screen; otherwise the empty-result screen
                    // is shown.
                    if (mOMADMStopNotificationAction.getNotificationResult().needResetRadio()) {
                        runAction(mShowSuccessAction);
                    } else {
                        runAction(mShowCIPRLEmptyAction);
                    }
                }

            }
        } catch (TaskCancelException e) {
            handleFailure(mShowCancelAction, e);
        } catch (TaskErrorException e) {
            // The error number is set before handleFailure. Since mHasUI stays true here, the
            // error screen is shown only when the exception asks to notify the user; otherwise
            // only the wake lock is released.
            mShowErrorAction.setErrorNumber(e.getErrorNumber());
            handleFailure(mShowErrorAction, e);
        }
    }

    /**
     * Get the list of Actions
     *
     * @return a list that contains the routine actions.
     */
    private List<Action> getActionList() {
        List<Action> actionList = new ArrayList<Action>();

        actionList.add(mAcquireWakeLockAction);
        // Unlike CITask's list, this one has no success action; startInThread inserts the success
        // or empty screen after mRecoverNetworkAction.
        actionList.add(mLaunchUIAction);
        actionList.add(mPrepareNetworkAction);
        actionList.add(mOMADMStartNotificationAction);
        actionList.add(mCIAction);
        actionList.add(mOMADMStopNotificationAction);
        actionList.add(mRecoverNetworkAction);
        actionList.add(mDisableUIAction);
        actionList.add(mNormalEndAction);

        return actionList;
    }
}
