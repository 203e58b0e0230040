package com.motorola.android.omadm.sprint.client.task;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.action.Action;
import com.motorola.android.omadm.sprint.client.task.action.CIAction;
import com.motorola.android.omadm.sprint.client.task.action.PrepareNetworkAction;
import com.motorola.android.omadm.sprint.client.task.action.ShowSuccessAction;
import com.motorola.android.omadm.sprint.client.task.base.SessionType;
import com.motorola.android.omadm.sprint.client.task.base.TaskCancelException;
import com.motorola.android.omadm.sprint.client.task.base.TaskErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * CI Task
 *
 */
public abstract class CITask extends AbstractTask {

    /** Log Tag */
    private static final String TAG = Utils.getShortClassName(CITask.class);


    /** CI Action */
    protected CIAction mCIAction;
    /** Show Success Action */
    protected ShowSuccessAction mShowSuccessAction;

    /**
     * Inits a new task
     *
     * @param context      a task can reference to the user context
     * @param engine       a task can use the engine to interact with the DM enabler.
     * @param taskRecorder the recorder records almost every moment and states during the lifecycle of a task.
     * @param sessionType  the session type bound to the Task
     */
    public CITask(Context context, Engine engine, TaskRecorder taskRecorder, SessionType sessionType) {
        // pass all the params to the super class
        super(context, engine, taskRecorder);
        LogExt.logEnterMethod(TAG);
        // A null session type is rejected before use.
        ArgumentUtils.checkForNull(sessionType);

        // Overrides nothing set earlier, since AbstractTask leaves mSessionType unset.
        mSessionType = sessionType;
        // Subclass factory called from this constructor; subclass fields are not yet initialized,
        // but AbstractTask's actions are.
        mCIAction = getCIAction(context, mId, engine, mTaskListenerManager, mPrepareNetworkAction,
                mTaskRecorder);
        // Built after the super constructor so the release-wake-lock action already exists.
        mShowSuccessAction = new ShowSuccessAction(context, mTaskListenerManager, mReleaseWakeLockAction);

        // Both actions share the task's cancel logger so notify-logged cancels reach them.
        mPrepareNetworkAction.setCancelEventLogger(mCancelEventLogger);
        mCIAction.setCancelEventLogger(mCancelEventLogger);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean needExecuteImmediately() {
        LogExt.logEnterMethod(TAG);
        // CI tasks ask to run at once, unlike CIFUMOTask.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void startInThread() throws TaskErrorException, TaskCancelException {
        // Routine actions run in order. The first cancel or error stops the list and switches to
        // the matching failure path.
        List<Action> actionList = getActionList();
        try {
            for (Action action : actionList) {
                runAction(action);
            }
        } catch (TaskCancelException e) {
            handleFailure(mShowCancelAction, e);
        } catch (TaskErrorException e) {
            // The error number must be set before the error action runs inside handleFailure.
            mShowErrorAction.setErrorNumber(e.getErrorNumber());
            handleFailure(mShowErrorAction, e);
        }
    }

    /**
     * Get the list of Actions
     *
     * @return a list that contains ALL the routine actions.
     */
    private List<Action> getActionList() {
        // Network is prepared before the CI action and recovered after it. Success is shown before
        // the UI is disabled and the task ends.
        List<Action> actionList = new ArrayList<Action>();

        actionList.add(mAcquireWakeLockAction);
        actionList.add(mLaunchUIAction);
        actionList.add(mPrepareNetworkAction);
        actionList.add(mOMADMStartNotificationAction);
        actionList.add(mCIAction);
        actionList.add(mOMADMStopNotificationAction);
        actionList.add(mRecoverNetworkAction);
        actionList.add(mShowSuccessAction);
        actionList.add(mDisableUIAction);
        actionList.add(mNormalEndAction);

        return actionList;
    }

    /**
     * Get CIAction
     *
     * @param context                a task can reference to the user context
     * @param id                     the ID of this CItask
     * @param engine                 a task can use the engine to interact with the DM enabler.
     * @param listenerManager        the task can tell the status to listener manager so that it can dispatch to corresponding client UI
     * @param prepareNetworkAction   the action that prepares the network
     * @param taskRecorder           the recorder of the task's process
     * @return CIAction
     */
    abstract protected CIAction getCIAction(Context context, String id,
            Engine engine,
            TaskListenerManager listenerManager, PrepareNetworkAction prepareNetworkAction,
            TaskRecorder taskRecorder);
}
