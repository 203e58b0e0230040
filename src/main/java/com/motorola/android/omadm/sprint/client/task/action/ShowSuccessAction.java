/*
 * Result action fixed to the SUCCESSFUL session state; listener notification and waiting for the
 * user's OK all come from ShowResultAction.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.DmSessionState;
import com.motorola.android.omadm.sprint.client.task.TaskListenerManager;

public class ShowSuccessAction extends ShowResultAction {

    public ShowSuccessAction(Context context, TaskListenerManager manager, ReleaseWakeLockAction releaseWakeLockAction) {
        super(context, manager, DmSessionState.SUCCESSFUL, releaseWakeLockAction);
    }
}
