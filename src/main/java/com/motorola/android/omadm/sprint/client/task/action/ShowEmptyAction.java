/*
 * A result display step fixed to the EMPTY session state, passing the listener manager and
 * wake-lock release action through to ShowResultAction.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.DmSessionState;
import com.motorola.android.omadm.sprint.client.task.TaskListenerManager;

public class ShowEmptyAction extends ShowResultAction {

	public ShowEmptyAction(Context context, TaskListenerManager taskListenerManager, ReleaseWakeLockAction releaseWakeLockAction) {
		super(context, taskListenerManager, DmSessionState.EMPTY, releaseWakeLockAction);
	}
}
