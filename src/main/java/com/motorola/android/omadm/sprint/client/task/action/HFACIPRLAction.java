/*
 * Starts the PRL update session used during HFA with its own alert type and the HFA_CIPRL session
 * type; unlike HFACIDCAction it has no reset, so each instance serves one session under a fixed
 * id.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.sprint.client.task.TaskListenerManager;
import com.motorola.android.omadm.sprint.client.task.base.SessionType;

/**
 * The specific CIPRL action for HFA. <br>
 */
public class HFACIPRLAction extends CIAction {
	public HFACIPRLAction(final Context context, final String taskId, final Engine engine,
			final TaskListenerManager taskListenerManager,
			final PrepareNetworkAction prepareNetworkAction, final TaskRecorder taskRecorder,
			final RollbackAction rollbackAction, final UpdateOverlayAction updateOverlayAction) {
		super(context, taskId, "org.openmobilealliance.dm.prlupdate.devicerequest",
				SessionType.HFA_CIPRL, engine, 
				taskListenerManager, prepareNetworkAction, taskRecorder, rollbackAction, updateOverlayAction);
	}

	@Override
	protected String generateSessionId(final String taskId) {
		// For task id "7", the session id is "7_hfa_ciprl", which keeps it apart from the
		// user-requested PRL session built from the same task id.
		return taskId + "_hfa_ciprl";
	}
}
