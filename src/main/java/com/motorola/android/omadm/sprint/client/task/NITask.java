/*
 * Runs a network-initiated session from notification bytes parsed once in the constructor. When
 * mNIAction.isNIDC() reports true, it also chains a CIPRL session in the same run. startInThread
 * walks a fixed action list; after the stop notification it either recovers the network and runs
 * the remote action, or first shows the NI success and runs a second start, CIPRL and stop
 * sequence under the CIPRL session type. In either branch, a remote action that needs a reboot
 * breaks out of the list, skipping the UI disable and normal-end entries. A cancel or error from
 * any action routes to the base class cancel or error action.
 */
package com.motorola.android.omadm.sprint.client.task;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.nia.NIAParser;
import com.motorola.android.omadm.common.client.nia.NIAParserException;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.action.Action;
import com.motorola.android.omadm.sprint.client.task.action.CIPRLAction;
import com.motorola.android.omadm.sprint.client.task.action.DisableNIUIAction;
import com.motorola.android.omadm.sprint.client.task.action.DisableUIAction;
import com.motorola.android.omadm.sprint.client.task.action.LaunchNIUIAction;
import com.motorola.android.omadm.sprint.client.task.action.LaunchUIAction;
import com.motorola.android.omadm.sprint.client.task.action.NIAction;
import com.motorola.android.omadm.sprint.client.task.action.ShowSuccessAction;
import com.motorola.android.omadm.sprint.client.task.base.SessionType;
import com.motorola.android.omadm.sprint.client.task.base.TaskCancelException;
import com.motorola.android.omadm.sprint.client.task.base.TaskErrorException;
import com.motorola.android.omadm.sprint.client.task.base.TaskType;

import java.util.ArrayList;
import java.util.List;

public class NITask extends AbstractTask {
    private static final String TAG = Utils.getShortClassName(NITask.class);

    private NIAParser mNIAParser;
    private NIAction mNIAction;
    private CIPRLAction mCIPRLAction;
    private ShowSuccessAction mShowNISuccessAction;
    private ShowSuccessAction mShowCIPRLSuccessAction;

    public NITask(Context context, Engine engine, TaskRecorder taskRecorder, byte[] niaBytes) {
        super(context, engine, taskRecorder);
        // Parsing in the constructor means a malformed message fails construction with a
        // RuntimeException wrapping the NIAParserException, rather than failing later on the task
        // thread.
        mNIAParser = new NIAParser(niaBytes, "", "");
        try {
            mNIAParser.parse();
        } catch (NIAParserException e) {
            throw new RuntimeException(e);
        }

        LogExt.d(TAG,
                "NITask: version=" + mNIAParser.getVersion() + " uiMode=" + mNIAParser.getUiMode()
                        + " initiator=" + mNIAParser.getInitiator() + " sessionId="
                        + mNIAParser.getSessionId() + " serverIdentifier="
                        + mNIAParser.getServerIdentifier());

        ((LaunchNIUIAction) mLaunchUIAction).setUIMode(mNIAParser.getUiMode());

        // NIAction gets the raw message bytes itself, separately from the parser, along with the
        // shared network, rollback and overlay actions.
        mNIAction = new NIAction(context, mId, niaBytes, engine, mTaskListenerManager,
                mPrepareNetworkAction, taskRecorder, mRollbackAction, mUpdateOverlayAction);
        mCIPRLAction = new CIPRLAction(context, mId, engine, mTaskListenerManager,
                mPrepareNetworkAction, taskRecorder, mRollbackAction, mUpdateOverlayAction);
        // Created without a wake lock release action; startInThread adds one only on the branch
        // where the NI success is the last success shown.
        mShowNISuccessAction = new ShowSuccessAction(context, mTaskListenerManager, null);
        mShowCIPRLSuccessAction = new ShowSuccessAction(context, mTaskListenerManager,
                mReleaseWakeLockAction);

        mPrepareNetworkAction.setCancelEventLogger(mCancelEventLogger);
        mNIAction.setCancelEventLogger(mCancelEventLogger);
        mCIPRLAction.setCancelEventLogger(mCancelEventLogger);
    }

    @Override
    protected LaunchUIAction getLaunchUIAction(Context context) {
        // The constructor casts mLaunchUIAction to LaunchNIUIAction to pass the parsed UI mode, so
        // that field must hold this type.
        return new LaunchNIUIAction(context);
    }

    @Override
    protected DisableUIAction getDisableUIAction(Context context) {
        return new DisableNIUIAction(context);
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.NI;
    }

    @Override
    protected void startInThread() throws TaskErrorException, TaskCancelException {
        LogExt.logEnterMethod(TAG);
        List<Action> actionList = getActionList();
        try {
            // The first session runs as NI; only the DC branch below switches the type to CIPRL.
            setSessionType(SessionType.NI);
            for (Action action : actionList) {
                runAction(action);

                // Checked after runAction, so the extra steps follow the stop notification that
                // ends the NI session. The later stop notification run in the CIPRL branch is
                // called directly, not from the list, so this check does not fire again.
                if (action == mOMADMStopNotificationAction) {
                    if (mNIAction.isNIDC() == false) {
                        runAction(mRecoverNetworkAction);
                        runAction(mRemoteAction);
                        // If a reboot is needed, no success action runs and the break skips the
                        // disable UI and normal-end entries.
                        if (mRemoteAction.needReboot() == false) {
                            mShowNISuccessAction.setReleaseWakeLockAction(mReleaseWakeLockAction);
                            runAction(mShowNISuccessAction);
                        } else {
                            break;
                        }
                    } else {
                        // Here the NI success keeps its null release action and is set to
                        // auto-continue, because the CIPRL session follows in the same pass.
                        mShowNISuccessAction.setAutoContinue(true);
                        runAction(mShowNISuccessAction);
                        // The session type changes before the second start notification so the
                        // CIPRL session runs under its own type.
                        setSessionType(SessionType.CIPRL);
                        runAction(mOMADMStartNotificationAction);
                        runAction(mCIPRLAction);
                        runAction(mOMADMStopNotificationAction);
                        runAction(mRecoverNetworkAction);
                        runAction(mRemoteAction);
                        // Same rule as the first branch: the success action gets the wake lock
                        // release only when no reboot follows, and a reboot ends the list.
                        if (mRemoteAction.needReboot() == false) {
                            mShowCIPRLSuccessAction
                                    .setReleaseWakeLockAction(mReleaseWakeLockAction);
                            runAction(mShowCIPRLSuccessAction);
                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (TaskCancelException e) {
            handleFailure(mShowCancelAction, e);
        } catch (TaskErrorException e) {
            mShowErrorAction.setErrorNumber(e.getErrorNumber());
            handleFailure(mShowErrorAction, e);
        }
    }

    /**
     * The CIPRL steps are absent from this list because startInThread inserts them after the stop
     * notification when the NI action reports DC.
     */
    private List<Action> getActionList() {
        List<Action> result = new ArrayList<Action>();

        result.add(mAcquireWakeLockAction);
        result.add(mLaunchUIAction);
        result.add(mPrepareNetworkAction);
        result.add(mOMADMStartNotificationAction);
        result.add(mNIAction);
        result.add(mOMADMStopNotificationAction);
        result.add(mDisableUIAction);
        result.add(mNormalEndAction);

        return result;
    }

    @Override
    public boolean needExecuteImmediately() {
        return false;
    }
}
