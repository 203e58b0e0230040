/*
 * Abstract layer between ShowResultAction and failure results such as ShowErrorAction; it adds no
 * behaviour and only forwards the session state and wake-lock action to the parent constructor.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.DmSessionState;
import com.motorola.android.omadm.sprint.client.task.TaskListenerManager;

public abstract class ShowFailingResultAction extends ShowResultAction {

    public ShowFailingResultAction(Context context, TaskListenerManager manager,
            DmSessionState sessionState, ReleaseWakeLockAction releaseWakeLockAction) {
        super(context, manager, sessionState, releaseWakeLockAction);
    }
}
