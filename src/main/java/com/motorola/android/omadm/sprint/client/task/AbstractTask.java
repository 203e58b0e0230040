package com.motorola.android.omadm.sprint.client.task;

import android.content.Context;
import android.content.Intent;

import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.task.Task;
import com.motorola.android.omadm.common.client.task.TaskDispatcherHelper;
import com.motorola.android.omadm.common.client.task.TaskListener;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.action.AcquireWakeLockAction;
import com.motorola.android.omadm.sprint.client.task.action.Action;
import com.motorola.android.omadm.sprint.client.task.action.DisableUIAction;
import com.motorola.android.omadm.sprint.client.task.action.LaunchUIAction;
import com.motorola.android.omadm.sprint.client.task.action.NormalEndAction;
import com.motorola.android.omadm.sprint.client.task.action.OMADMStartNotificationAction;
import com.motorola.android.omadm.sprint.client.task.action.OMADMStopNotificationAction;
import com.motorola.android.omadm.sprint.client.task.action.PrepareNetworkAction;
import com.motorola.android.omadm.sprint.client.task.action.RecoverNetworkAction;
import com.motorola.android.omadm.sprint.client.task.action.ReleaseWakeLockAction;
import com.motorola.android.omadm.sprint.client.task.action.RemoteAction;
import com.motorola.android.omadm.sprint.client.task.action.RollbackAction;
import com.motorola.android.omadm.sprint.client.task.action.ShowCancelAction;
import com.motorola.android.omadm.sprint.client.task.action.ShowErrorAction;
import com.motorola.android.omadm.sprint.client.task.action.ShowFailingResultAction;
import com.motorola.android.omadm.sprint.client.task.action.UnexpectedEndAction;
import com.motorola.android.omadm.sprint.client.task.action.UpdateOverlayAction;
import com.motorola.android.omadm.sprint.client.task.base.CancelEventLogger;
import com.motorola.android.omadm.sprint.client.task.base.SessionType;
import com.motorola.android.omadm.sprint.client.task.base.TaskCancelException;
import com.motorola.android.omadm.sprint.client.task.base.TaskErrorException;
import com.motorola.android.omadm.sprint.client.task.base.TaskFailureException;
import com.motorola.android.omadm.sprint.client.task.base.TaskType;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class of all the tasks which handle composition of all tasks.
 */
public abstract class AbstractTask implements Task {

    /** Log Tag */
    private static final String TAG = Utils.getShortClassName(AbstractTask.class);

    /** Session Type Task corresponds to */
    protected SessionType mSessionType;

    /**
     * ID of this task
     */
    protected String mId;

    /**
     * contains a list of Action listeners
     */
    protected TaskListenerManager mTaskListenerManager;

    /**
     * It is the current actions
     */
    protected Action mCurrentAction;

    /**
     * context variable. Some actions need it
     */
    protected Context mContext;

    /**
     * The Engine class references for performing DM stack function
     */
    protected Engine mEngine;

    /**
     * A recorder for meaningful process of a task.
     */
    protected TaskRecorder mTaskRecorder;

    /**
     * Event Logger to check Cancel
     */
    protected CancelEventLogger mCancelEventLogger;

    /** Does this task has UI or not */
    protected boolean mHasUI;

    /** A new task thread */
    private TaskThread mTaskThread;

    /** Flag of if its auto-finish */
    private boolean mAutoFinish;

    /**
     * Inits a new task and its default actions.
     *
     * @param context      DM Client Context
     * @param engine       the engine to interact with the DM enabler
     * @param taskRecorder the recorder of the task's process
     */
    public AbstractTask(Context context, Engine engine, TaskRecorder taskRecorder) {
        // Context, engine and recorder are required; the null checks run before any field is
        // assigned.
        ArgumentUtils.checkForNull(context);
        ArgumentUtils.checkForNull(engine);
        ArgumentUtils.checkForNull(taskRecorder);
        
        // Millisecond timestamp id, e.g. "t1000" at 1000 ms. Two tasks built in the same
        // millisecond get the same id.
        mId = "t" + System.currentTimeMillis();
        mTaskListenerManager = new TaskListenerManager();
        mCancelEventLogger = new CancelEventLogger();
        mHasUI = true;
        mAutoFinish = false;
        
        mContext = context;
        mEngine = engine;
        mTaskRecorder = taskRecorder;
        
        // Construction order matters: actions that wrap another action must be built after the one
        // they receive.
        mAcquireWakeLockAction = new AcquireWakeLockAction(context);
        
        // Called from the superclass constructor, before subclass fields are initialized.
        // Implementations must not rely on their own fields, and may return null (CIFUMOTask
        // does).
        mLaunchUIAction = getLaunchUIAction(context);
        
        mPrepareNetworkAction = new PrepareNetworkAction(context);
        
        mOMADMStartNotificationAction = new OMADMStartNotificationAction(context);
        
        mOMADMStopNotificationAction = new OMADMStopNotificationAction(context);
        
        // Built before any subclass constructor runs, so getCIAction implementations can pass them
        // on.
        mUpdateOverlayAction = new UpdateOverlayAction(context, taskRecorder);

        mRollbackAction = new RollbackAction(context, taskRecorder);

        // Needs mPrepareNetworkAction, which must already exist.
        mRecoverNetworkAction = new RecoverNetworkAction(context, mPrepareNetworkAction);
        
        // Pairs with mAcquireWakeLockAction, which must already exist.
        mReleaseWakeLockAction = new ReleaseWakeLockAction(context, mAcquireWakeLockAction);
        
        // Same constructor-time rule as getLaunchUIAction; may be null.
        mDisableUIAction = getDisableUIAction(context);
        
        mNormalEndAction = new NormalEndAction(context, mOMADMStopNotificationAction);
        
        mRemoteAction = new RemoteAction(context, mOMADMStopNotificationAction);
        
        // The show actions and the success action are given the release action instead of having
        // it listed separately in the failure path.
        mShowCancelAction = new ShowCancelAction(context, mTaskListenerManager, mReleaseWakeLockAction);
        
        mShowErrorAction = new ShowErrorAction(context, mTaskListenerManager, mReleaseWakeLockAction);
        
        // Receives whatever getDisableUIAction returned, which is null for CIFUMOTask.
        mUnexpectedEndAction = new UnexpectedEndAction(context, mDisableUIAction);
    }

    /**
     * Get Disable UI Action
     *
     * @param context DM Client Context
     * @return Disable UI Action extends from DisableUI
     */
    protected abstract DisableUIAction getDisableUIAction(Context context);

    /**
     * Get Launch UI Action
     *
     * @param context DM Client Context
     * @return LaunchUI Action extends from LaunchUI
     */
    protected abstract LaunchUIAction getLaunchUIAction(Context context);

    /**
     * Get the type of this task.
     *
     * @return the task type
     */
    abstract public TaskType getTaskType();

    ///////////////////////////////////////////////////////////////////
    //   Actions List Section
    ///////////////////////////////////////////////////////////////////
    /*
     * Default actions.
     * In a specific task, some of them will be reused but some will be redefined.
     */
    // Action List
    /** Acquire Wake Lock Action */
    protected AcquireWakeLockAction mAcquireWakeLockAction;
    /** Launch UI Action */
    protected LaunchUIAction mLaunchUIAction;
    /** Prepare Network Action */
    protected PrepareNetworkAction mPrepareNetworkAction;
    /** OMADM Start Notifications Action */
    protected OMADMStartNotificationAction mOMADMStartNotificationAction;
    /** OMADM Stop Notifications Action */
    protected OMADMStopNotificationAction mOMADMStopNotificationAction;
    /** Update Overlay Action */
    protected UpdateOverlayAction mUpdateOverlayAction;
    /** Rollback Action */
    protected RollbackAction mRollbackAction;
    /** Recover Network Action */
    protected RecoverNetworkAction mRecoverNetworkAction;
    /** Release Wake Lock Action */
    protected ReleaseWakeLockAction mReleaseWakeLockAction;
    /** Disable UI Action */
    protected DisableUIAction mDisableUIAction;
    /** Normal End Action */
    protected NormalEndAction mNormalEndAction;
    /** Remote Action */
    protected RemoteAction mRemoteAction;

    // Error List
    /** Show Cancel Action */
    protected ShowCancelAction mShowCancelAction;
    /** Show Error Action */
    protected ShowErrorAction mShowErrorAction;
    /** Show Unexpected Action */
    protected UnexpectedEndAction mUnexpectedEndAction;

    ///////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     * @see com.motorola.android.omadm.common.client.task.Task#getId()
     */
    @Override
    public final String getId() {
        LogExt.logEnterMethod(TAG);
        return mId;
    }

    @Override
    public void registerListener(TaskListener listener) {
        LogExt.logEnterMethod(TAG);
        ArgumentUtils.checkForNull(listener);
        mTaskListenerManager.registerListener(listener);
    }

    @Override
    public void unregisterListener(TaskListener listener) {
        LogExt.logEnterMethod(TAG);
        mTaskListenerManager.unregisterListener(listener);
    }

    @Override
    public synchronized void start() {
        LogExt.logEnterMethod(TAG);
        if (null == mTaskThread) {
            // put it into the recorder
            mTaskRecorder.recordTaskStart(this);
            mTaskThread = new TaskThread();
            mTaskThread.start();
        }
    }

    /**
     * {@inheritDoc}
     * @see com.motorola.android.omadm.common.client.task.Task#notify(android.content.Intent)
     */
    @Override
    public synchronized void notify(Intent intent) {
        ArgumentUtils.checkForNull(intent);
        ArgumentUtils.checkForContent(intent.getAction());
        LogExt.logEnterMethod(TAG ,intent.toString());

        // Cancels are logged into the logger shared with the network and CI actions, besides being
        // forwarded.
        if ("ACTION_CANCEL".equals(intent.getAction())) {
            mCancelEventLogger.logCancelEvent();
        }

        if ("AUTO_FINISH".equals(intent.getAction())) {
            // The flag latches on the first AUTO_FINISH and is never cleared.
            if (!mAutoFinish) {
                mAutoFinish = true;
                if (mCurrentAction != null) {
                    mCurrentAction.notify(intent);
                    return;
                }
            }
        }

        // Forward the intent
        if (mCurrentAction != null){
            mCurrentAction.notify(intent);
        } else {
            // Intents that arrive before the first action starts are only logged, not queued.
            LogExt.e(TAG, "Current Action is null and receives " + intent.getAction() + " intent");
        }
    }

    /**
     * Set the current action pointer.
     *
     * @param action a wrapper around Intent with extra executable feature.
     */
    protected synchronized void setCurrentAction(Action action) {
        LogExt.logEnterMethod(TAG);
        ArgumentUtils.checkForNull(action);
        mCurrentAction = action;
    }

    /**
     * Handle Failure
     *
     * @param showFailingAction   the show action
     * @param failureException    an object of TaskFailureException
     * @throws com.motorola.android.omadm.sprint.client.task.base.TaskErrorException
     * @throws com.motorola.android.omadm.sprint.client.task.base.TaskCancelException
     */
    protected void handleFailure(ShowFailingResultAction showFailingAction,
            TaskFailureException failureException)
            throws TaskErrorException, TaskCancelException {
        // Failure actions go through runAction, so a cancel or error thrown here propagates to
        // TaskThread.
        List<Action> failureActionList = getFailureActionList(showFailingAction, failureException);
        //run through the list
        for (Action action : failureActionList) {
            runAction(action);
        }
    }

    /**
     * Run Action
     *
     * @param action Action class
     * @throws com.motorola.android.omadm.sprint.client.task.base.TaskErrorException
     * @throws com.motorola.android.omadm.sprint.client.task.base.TaskCancelException
     */
    protected void runAction(Action action) throws TaskErrorException, TaskCancelException {
        // Just sanity check
        if (null == action) {
            return;
        }

        // set session type
        action.setSessionType(mSessionType);
        // set current action
        setCurrentAction(action);
        // execute
        action.execute();
    }

    /**
     * define the failing actions.
     *
     * @param showFailingAction Show Failing Action
     * @param failureException  the exception from task execution
     * @return  defined failing action list
     */
    protected List<Action> getFailureActionList(ShowFailingResultAction showFailingAction,
            TaskFailureException failureException) {
        // Order: recover network, then notify or release the wake lock, then disable UI, then end.
        // With UI and notification: Recover, show, DisableUI, NormalEnd. Without UI: Recover,
        // ReleaseWakeLock, NormalEnd.
        List<Action> failureActionList = new ArrayList<Action>();

        failureActionList.add(mRecoverNetworkAction);
        if (mHasUI) {
            // When the user is not notified, no show action runs, so the wake lock is released
            // directly.
            if (failureException.needNotifyUser()) {
                failureActionList.add(showFailingAction);
            } else {
                failureActionList.add(mReleaseWakeLockAction);
            }
            failureActionList.add(mDisableUIAction);
        } else {
            failureActionList.add(mReleaseWakeLockAction);
        }
        failureActionList.add(mNormalEndAction);

        return failureActionList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTaskDispatcherHelper(TaskDispatcherHelper taskDispatcherHelper) {
        // Inject a TaskDispatcherHelper into NormalEnd and Remote Case
        mNormalEndAction.setTaskDispatcherHelper(taskDispatcherHelper);
        mRemoteAction.setTaskDispatcherHelper(taskDispatcherHelper);
    }
    
    protected void setSessionType(SessionType sessionType) {
        mSessionType = sessionType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAutoFinish() {
        return mAutoFinish;
    }

    /**
     * Realize the Start actions.
     *
     * @throws com.motorola.android.omadm.sprint.client.task.base.TaskErrorException
     * @throws com.motorola.android.omadm.sprint.client.task.base.TaskCancelException
     */
    protected abstract void startInThread() throws TaskErrorException, TaskCancelException;

    /**
     * The unique thread start method to wrap the realization of the Start actions.
     */
    private class TaskThread extends Thread {
        /**
         * {@inheritDoc}
         * @see Thread#run()
         */
        @Override
        public void run() {
            LogExt.logEnterMethod(TAG);

            // Anything escaping startInThread, including cancel or error exceptions thrown while
            // handling a failure, ends the task here.
            try {
                startInThread();
            } catch (Exception e) {
                // Executed directly rather than through runAction, so the current action and
                // session type are not updated for it.
                mUnexpectedEndAction.setException(e);
                mUnexpectedEndAction.execute();
            }
        }
    }
}
