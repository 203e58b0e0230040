/*
 * A failing-result display step fixed to the CANCELLED session state, passing the listener manager
 * and wake-lock release action through to ShowFailingResultAction.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.DmSessionState;
import com.motorola.android.omadm.sprint.client.task.TaskListenerManager;

public class ShowCancelAction extends ShowFailingResultAction {

	public ShowCancelAction(Context context, TaskListenerManager taskListenerManager, ReleaseWakeLockAction releaseWakeLockAction) {
		super(context, taskListenerManager, DmSessionState.CANCELLED, releaseWakeLockAction);
	}
}
