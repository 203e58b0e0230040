/*
 * Starts a user-requested PRL update session by fixing the alert type and the CIPRL session type;
 * all session handling comes from CIAction and its parent.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.sprint.client.task.TaskListenerManager;
import com.motorola.android.omadm.sprint.client.task.base.SessionType;

/**
 * The action that will initiate the CIPRL session.
 */
public class CIPRLAction extends CIAction {
	public CIPRLAction(final Context context, final String taskId, final Engine engine,
			final TaskListenerManager taskListenerManager,
			final PrepareNetworkAction prepareNetworkAction, final TaskRecorder taskRecorder,
			final RollbackAction rollbackAction, final UpdateOverlayAction updateOverlayAction) {
		super(context, taskId, "org.openmobilealliance.dm.prlupdate.userrequest",
				SessionType.CIPRL, engine, taskListenerManager, prepareNetworkAction, taskRecorder,
				rollbackAction, updateOverlayAction);
	}

	/**
	 * For task id "7", the session id is "7_ciprl"; the suffix keeps it apart from the ids that
	 * other session kinds build from the same task id.
	 */
	@Override
	protected String generateSessionId(final String taskId) {
		return taskId + "_ciprl";
	}
}
