/*
 * Shows a session result: it notifies task listeners with a TaskState, releases the wake lock,
 * then blocks the calling thread until the user confirms. execute publishes the state from
 * getTaskState, runs the optional ReleaseWakeLockAction and then waits on this object's monitor.
 * notify with ACTION_USER_CLICK_OK sets a flag and wakes the waiter, while AUTO_FINISH republishes
 * the state without waking it. The auto-continue and reboot flags must be set before execute to
 * appear in the first published state.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;
import android.content.Intent;

import com.motorola.android.omadm.common.client.engine.DmSessionState;
import com.motorola.android.omadm.common.client.task.TaskState;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.TaskListenerManager;
import com.motorola.android.omadm.sprint.client.task.base.TaskStateImpl;

public class ShowResultAction extends AbstractAction {
    private static final String TAG = Utils.getShortClassName(ShowResultAction.class);

    private boolean mReboot = false;
    private TaskListenerManager mTaskListenerManager;
    protected DmSessionState mSessionState;
    private ReleaseWakeLockAction mReleaseWakeLockAction;
    
    public ShowResultAction(Context context, TaskListenerManager manager, DmSessionState state, ReleaseWakeLockAction releaseWakeLockAction) {
        super(context);
        // A null manager or state is rejected here; the wake-lock action may be null and is then
        // skipped in execute.
        ArgumentUtils.checkForNull(manager);
        ArgumentUtils.checkForNull(state);
        mTaskListenerManager = manager;
        mSessionState = state;
        mReleaseWakeLockAction = releaseWakeLockAction;
    }

    public void setReleaseWakeLockAction(ReleaseWakeLockAction releaseWakeLockAction) {
        mReleaseWakeLockAction = releaseWakeLockAction;
    }

    @Override
    public void execute() {
        LogExt.logEnterMethod(TAG);
        mTaskListenerManager.notifyAllListener(getTaskState());
        if (mReleaseWakeLockAction != null) {
            mReleaseWakeLockAction.execute();
        }
        waitForUserClickOk();
    }
    
    protected TaskState getTaskState() {
        return new TaskStateImpl(mSessionType, mSessionState, mAutoContinue, mReboot);
    }

    /**
     * Set to true before the monitor is signalled, so a click that arrives before execute reaches
     * its wait makes waitForUserClickOk return at once instead of blocking.
     */
    private boolean mUserClickOk;
    
    private void waitForUserClickOk() {
        LogExt.logEnterMethod(TAG);
        try {
            synchronized (this) {
                if (!mUserClickOk) {
                    this.wait();
                }
            }
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked, so execute ends with a RuntimeException rather
            // than returning normally.
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public void notify(Intent intent) {
        LogExt.logEnterMethod(TAG);
        super.notify(intent);
        if ("ACTION_USER_CLICK_OK".equals(intent.getAction())) {
            notifyForUserClickOk();
        } else if ("AUTO_FINISH".equals(intent.getAction())) {
            // Sends listeners a state rebuilt from the current flag values, but leaves a waiting
            // execute blocked.
            mTaskListenerManager.notifyAllListener(getTaskState());
        }
    }

    private boolean mAutoContinue;

    private void notifyForUserClickOk() {
        LogExt.logEnterMethod(TAG);
        mUserClickOk = true;
        synchronized (this) {
            this.notify();
        }
    }

    public void setAutoContinue(boolean autoContinue) {
        mAutoContinue = autoContinue;
    }

    public void setReboot(boolean reboot) {
        mReboot = reboot;
    }

}
