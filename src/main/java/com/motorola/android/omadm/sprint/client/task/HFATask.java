/*
 * Runs the HFA flow as two sessions in sequence: a CIDC session that is retried on error, then a
 * CIPRL session, with an HFA UI launched at the start and disabled near the end. startInThread
 * reads retry settings from the data provider, builds the action list and walks it in order. It
 * treats two entries specially: the CIDC action runs inside a retry loop wrapped in its own start
 * and stop notifications, and the final success action takes its reboot flag from the stop
 * notification result. Any cancel or error ends the walk and routes to the cancel or error action,
 * carrying over that reboot flag when a notification result exists.
 */
package com.motorola.android.omadm.sprint.client.task;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.DmSessionState;
import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.dataservice.DataProviderAdapter;
import com.motorola.android.omadm.common.externalinterface.dataservice.NotificationResult;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.action.Action;
import com.motorola.android.omadm.sprint.client.task.action.DisableHFAUIAction;
import com.motorola.android.omadm.sprint.client.task.action.DisableUIAction;
import com.motorola.android.omadm.sprint.client.task.action.HFACIDCAction;
import com.motorola.android.omadm.sprint.client.task.action.HFACIPRLAction;
import com.motorola.android.omadm.sprint.client.task.action.LaunchHFAUIAction;
import com.motorola.android.omadm.sprint.client.task.action.LaunchUIAction;
import com.motorola.android.omadm.sprint.client.task.action.RaiseBOTANotificationAction;
import com.motorola.android.omadm.sprint.client.task.action.RetryAction;
import com.motorola.android.omadm.sprint.client.task.action.ShowSuccessAction;
import com.motorola.android.omadm.sprint.client.task.action.WaitForNetworkAction;
import com.motorola.android.omadm.sprint.client.task.base.SessionType;
import com.motorola.android.omadm.sprint.client.task.base.TaskCancelException;
import com.motorola.android.omadm.sprint.client.task.base.TaskErrorException;
import com.motorola.android.omadm.sprint.client.task.base.TaskStateImpl;
import com.motorola.android.omadm.sprint.client.task.base.TaskType;

import java.util.ArrayList;
import java.util.List;

public class HFATask extends AbstractTask {
    private static final String TAG = Utils.getShortClassName(HFATask.class);

    private HFACIDCAction mHFACIDCAction;
    private ShowSuccessAction mShowHFACIDCSuccessAction;
    private HFACIPRLAction mHFACIPRLAction;
    private ShowSuccessAction mShowHFACIPRLSuccessAction;
    private WaitForNetworkAction mWaitForNetworkAction;
    private RaiseBOTANotificationAction mRaiseBOTANotificationAction;
    private RetryAction mRetryAction;

    public HFATask(Context context, Engine engine, TaskRecorder taskRecorder) {
        super(context, engine, taskRecorder);

        // The CIDC and CIPRL actions are built with the same prepare-network, rollback and
        // update-overlay instances, so both sessions work against shared network and rollback
        // state.
        mHFACIDCAction = new HFACIDCAction(context, mId, engine, mTaskListenerManager,
                mPrepareNetworkAction, taskRecorder, mRollbackAction, mUpdateOverlayAction);
        mHFACIPRLAction = new HFACIPRLAction(context, mId, engine, mTaskListenerManager,
                mPrepareNetworkAction, taskRecorder, mRollbackAction, mUpdateOverlayAction);
        // The CIDC success action gets null in place of a wake lock release action, because more
        // actions still follow it in the list; only the CIPRL success action at the end gets the
        // release action.
        mShowHFACIDCSuccessAction = new ShowSuccessAction(context, mTaskListenerManager, null);
        mShowHFACIPRLSuccessAction = new ShowSuccessAction(context, mTaskListenerManager,
                mReleaseWakeLockAction);
        mWaitForNetworkAction = new WaitForNetworkAction(mContext);
        // Built with the same stop notification instance that startInThread reads results from.
        mRaiseBOTANotificationAction = new RaiseBOTANotificationAction(context,
                mOMADMStopNotificationAction);

        // The retry action is not attached here because it is created later, in
        // initializeRetryAction, which attaches it to this same logger.
        mPrepareNetworkAction.setCancelEventLogger(mCancelEventLogger);
        mHFACIDCAction.setCancelEventLogger(mCancelEventLogger);
        mHFACIPRLAction.setCancelEventLogger(mCancelEventLogger);
        mWaitForNetworkAction.setCancelEventLogger(mCancelEventLogger);
    }

    @Override
    public boolean needExecuteImmediately() {
        LogExt.logEnterMethod(TAG);
        // Unlike CIUUTask and NITask, this returns true.
        return true;
    }

    @Override
    protected LaunchUIAction getLaunchUIAction(Context context) {
        LogExt.logEnterMethod(TAG);
        return new LaunchHFAUIAction(context);
    }

    @Override
    protected DisableUIAction getDisableUIAction(Context context) {
        LogExt.logEnterMethod(TAG);
        return new DisableHFAUIAction(context);
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.HFA;
    }

    @Override
    protected void startInThread() throws TaskErrorException, TaskCancelException {
        // Retry settings are read again on each start, before the try block, so a
        // NumberFormatException from Integer.parseInt or any exception from the null checks
        // bypasses the cancel and error handling below.
        initializeRetryAction();
        List<Action> actionList = getActionList();
        NotificationResult nResult;
        try {
            // The first session runs as HFA_CIDC; the switch to HFA_CIPRL happens further down the
            // list.
            setSessionType(SessionType.HFA_CIDC);
            for (Action action : actionList) {
                // Identity comparison against the field picks out the CIDC step, which needs the
                // retry loop.
                if (action == mHFACIDCAction) { // deal with retry
                    int retryNo = 0;
                    // This loop has no limit of its own: it ends with break after the start
                    // notification, the CIDC action and the stop notification all succeed, or when
                    // an exception escapes it, such as one thrown by runAction(mRetryAction) or a
                    // cancel.
                    while (true) {
                        try {
                            runAction(mOMADMStartNotificationAction);
                            runAction(action);
                            runAction(mOMADMStopNotificationAction);
                            break;
                        } catch (TaskErrorException e) {
                            // Only TaskErrorException is retried. retryNo counts failed attempts
                            // from 1, so the first error passes 1 and the second passes 2, each
                            // with its exception, before the retry action runs and the CIDC action
                            // is reset for the next pass.
                            mRetryAction.update(++retryNo, e);
                            runAction(mRetryAction);
                            ((HFACIDCAction) action).reset();
                        }
                    }
                } else if (action == mShowHFACIPRLSuccessAction) {
                    // The reboot flag comes from the latest stop notification result; when that
                    // result is null, the success action keeps whatever reboot setting it already
                    // had.
                    nResult = mOMADMStopNotificationAction.getNotificationResult();
                    if (nResult != null) {
                        mShowHFACIPRLSuccessAction.setReboot(nResult.needReboot());
                    }
                    runAction(action);
                } else {
                    // Reached only when the list itself gets to the start notification, after the
                    // CIDC step and its success action. The start notification run inside the
                    // retry loop never passes through here.
                    if(action == mOMADMStartNotificationAction) {
                        setSessionType(SessionType.HFA_CIPRL);
                    }
                    runAction(action);

                    // Once the HFA UI is launched, listeners are told the session has STARTED,
                    // using the session type the action itself reports.
                    if (action instanceof LaunchHFAUIAction) {
                        mTaskListenerManager.notifyAllListener(new TaskStateImpl(action
                                .getSessionType(), DmSessionState.STARTED));
                    }
                }
            }
        } catch (TaskCancelException e) {
            // Before handleFailure, the cancel action takes the same reboot flag as the success
            // path would have used.
            nResult = mOMADMStopNotificationAction.getNotificationResult();
            if (nResult != null) {
                mShowCancelAction.setReboot(nResult.needReboot());
            }
            handleFailure(mShowCancelAction, e);
        } catch (TaskErrorException e) {
            nResult = mOMADMStopNotificationAction.getNotificationResult();
            if (nResult != null) {
                mShowErrorAction.setReboot(nResult.needReboot());
            }
            // The error action receives both the reboot flag and the exception's error number
            // before handleFailure.
            mShowErrorAction.setErrorNumber(e.getErrorNumber());
            handleFailure(mShowErrorAction, e);
        }
    }

    /**
     * Reads the retry count and the retry interval from two provider nodes as integer strings. It
     * builds a new RetryAction from them on every call and attaches that action to the shared
     * cancel logger.
     */
    private void initializeRetryAction() {
        DataProviderAdapter dataAdapter = new DataProviderAdapter(mContext.getContentResolver());
        Data data = dataAdapter.get("./CDMA/HFA/NumRetries");
        ArgumentUtils.checkForNull(data);
        int totalRetryNumber = Integer.parseInt(data.getValue());
        data = dataAdapter.get("./CDMA/HFA/RetryInterval");
        ArgumentUtils.checkForNull(data);
        int retryInterval = Integer.parseInt(data.getValue());
        mRetryAction = new RetryAction(mContext, mTaskListenerManager, totalRetryNumber, retryInterval);
        mRetryAction.setCancelEventLogger(mCancelEventLogger);
    }

    /**
     * The CIDC entry has no notification entries around it because startInThread runs them inside
     * its retry loop; the start and stop entries here belong to the CIPRL session, and the stop
     * entry precedes the final success action so its result is available for the reboot flag.
     */
    private List<Action> getActionList() {
        List<Action> result = new ArrayList<Action>();

        result.add(mAcquireWakeLockAction);
        result.add(mLaunchUIAction);
        result.add(mWaitForNetworkAction);
        result.add(mPrepareNetworkAction);
        result.add(mHFACIDCAction);
        result.add(mShowHFACIDCSuccessAction);
        result.add(mOMADMStartNotificationAction);
        result.add(mHFACIPRLAction);
        result.add(mOMADMStopNotificationAction);
        result.add(mRecoverNetworkAction);
        result.add(mShowHFACIPRLSuccessAction);
        result.add(mDisableUIAction);
        result.add(mRaiseBOTANotificationAction);
        result.add(mNormalEndAction);

        return result;
    }
}
