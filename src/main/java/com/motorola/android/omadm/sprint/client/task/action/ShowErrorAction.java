/*
 * Reports a failed session to task listeners with an error number. setErrorNumber stores the
 * number, and the inherited execute sends the state built by the overridden getTaskState, so the
 * number has to be set before execute runs.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.DmSessionState;
import com.motorola.android.omadm.common.client.task.TaskState;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.TaskListenerManager;
import com.motorola.android.omadm.sprint.client.task.base.TaskStateImpl;

public class ShowErrorAction extends ShowFailingResultAction {
    private static final String TAG = Utils.getShortClassName(ShowErrorAction.class);
    /**
     * Stays -1 when setErrorNumber is never called, and that -1 is then passed on in the reported
     * state.
     */
    private int mErrorNumber = -1;

    public ShowErrorAction(Context context, TaskListenerManager manager, ReleaseWakeLockAction releaseWakeLockAction) {
        super(context, manager, DmSessionState.ERROR, releaseWakeLockAction);
    }

    public void setErrorNumber(int errorNumber) {
        LogExt.logEnterMethod(TAG);
        LogExt.d(TAG, "errorNumber is " + errorNumber);
        mErrorNumber = errorNumber;
    }
    
    @Override
    protected TaskState getTaskState() {
        // Passes only the session type and the error number. The ERROR state, auto-continue and
        // reboot values held by the parent are not passed here.
        return new TaskStateImpl(mSessionType, mErrorNumber);
    }
}
