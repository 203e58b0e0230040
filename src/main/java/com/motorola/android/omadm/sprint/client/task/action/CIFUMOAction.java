/*
 * Runs a user-requested firmware update session, using the task id plus "_cifumo" as its session
 * id. When the session succeeds, it unregisters FUMO through BOTAHelper and then hands over to the
 * parent's success handling.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.TaskListenerManager;
import com.motorola.android.omadm.sprint.client.task.base.SessionType;
import com.motorola.android.omadm.sprint.client.task.base.TaskErrorException;
import com.motorola.android.omadm.sprint.internalshare.BOTAHelper;

/**
 * CI Action for FUMO
 */
public class CIFUMOAction extends CIAction {

	private static final String TAG = Utils.getShortClassName(CIFUMOAction.class);

	public CIFUMOAction(final Context context, final String taskId, final Engine engine,
			final TaskListenerManager taskListenerManager,
			final PrepareNetworkAction prepareNetworkAction, final TaskRecorder taskRecorder,
			final RollbackAction rollbackAction, final UpdateOverlayAction updateOverlayAction) {
		super(context, taskId, "org.openmobilealliance.dm.firmwareupdate.userrequest",
				SessionType.CIFUMO, engine, taskListenerManager, prepareNetworkAction, taskRecorder,
				rollbackAction, updateOverlayAction);
	}

	@Override
	protected String generateSessionId(final String taskId) {
		return taskId + "_cifumo";
	}

	/**
	 * FUMO is unregistered before the parent's success handling, so if that call throws, the
	 * parent's handling is skipped.
	 */
	@Override
	protected void handleSuccessCase() throws TaskErrorException {
		BOTAHelper.unregisterFUMO();
		super.handleSuccessCase();
	}

}
