/*
 * Runs a user-requested device configuration session, and on success checks whether the session
 * did more than touch the account and device-info nodes. It inspects the Exec, Replace and Get
 * commands that the task recorder saved during the session. If the session did real work, it
 * records the activation date and continues with the parent's success handling. Otherwise it
 * records the session as finished and fails the task with error 1005.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.client.task.recorder.command.ExecCommand;
import com.motorola.android.omadm.common.client.task.recorder.command.GetCommand;
import com.motorola.android.omadm.common.client.task.recorder.command.ReplaceCommand;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.TaskListenerManager;
import com.motorola.android.omadm.sprint.client.task.base.SessionType;
import com.motorola.android.omadm.sprint.client.task.base.TaskErrorException;
import com.motorola.android.omadm.sprint.client.util.ActivationDateUtil;

/**
 * The action class that implements the logic of the CIDC.
 */
public class CIDCAction extends CIAction {

	private static final String TAG = Utils.getShortClassName(CIDCAction.class);

	public CIDCAction(final Context context, final String taskId, final Engine engine,
			final TaskListenerManager taskListenerManager,
			final PrepareNetworkAction prepareNetworkAction, final TaskRecorder taskRecorder,
			final RollbackAction rollbackAction, final UpdateOverlayAction updateOverlayAction) {
		super(context, taskId, "org.openmobilealliance.dm.deviceconfiguration.userrequest",
				SessionType.CIDC, engine, taskListenerManager, prepareNetworkAction, taskRecorder,
				rollbackAction, updateOverlayAction);
	}

	/**
	 * Lets subclasses such as HFACIDCAction supply their own alert type and session type while
	 * keeping the success check.
	 */
	protected CIDCAction(final Context context, final String taskId, final String alertType,
			final SessionType sessionType, final Engine engine,
			final TaskListenerManager taskListenerManager,
			final PrepareNetworkAction prepareNetworkAction, final TaskRecorder taskRecorder,
			final RollbackAction rollbackAction, final UpdateOverlayAction updateOverlayAction) {
		super(context, taskId, alertType, sessionType, engine, taskListenerManager,
				prepareNetworkAction, taskRecorder, rollbackAction, updateOverlayAction);
	}

	/**
	 * The session id is the task id plus a fixed suffix; for example, task id "42" gives
	 * "42_cidc".
	 */
	protected String generateSessionId(final String taskId) {
		return taskId + "_cidc";
	}

	@Override
	protected void handleSuccessCase() throws TaskErrorException {
		// The failure branch records the session finish itself before it throws, because
		// super.handleSuccessCase is never reached on that path.
		if (noProfile()) {
			LogExt.logEnterMethod(TAG);
			mTaskRecorder.recordSessionFinish();
			throw new TaskErrorException(mSessionType, 1005);
		} else {
			// The activation date is taken only when the session changed something beyond the
			// account and device-info nodes.
			ActivationDateUtil.doNow();
			super.handleSuccessCase();
		}
	}

	/**
	 * Returns true only when every recorded command stays inside the account subtree (Replace and
	 * Get) or the device-info subtree (Get only). With no recorded commands at all, it also
	 * returns true. For example, a Replace on ./DMAcc/x plus a Get on ./DevInfo/Mod gives true,
	 * and adding a Get on ./Settings/y makes it false.
	 */
	private boolean noProfile() {
		LogExt.logEnterMethod(TAG);
		ExecCommand[] execCommands = mTaskRecorder.getExecCommands();
		// A single Exec command of any kind counts as real content.
		if (execCommands.length > 0) {
			LogExt.d(TAG, "there's exec command");
			return false;
		}
		ReplaceCommand[] replaceCommands = mTaskRecorder.getReplaceCommands();
		for (ReplaceCommand replaceCommand : replaceCommands) {
			// The key comes from the Replace's new data. The test is a plain case-sensitive prefix
			// match, so any key that begins with these characters passes.
			if (!replaceCommand.getNewData().getKey().startsWith("./DMAcc")) {
				LogExt.d(TAG, "there's replace command other than ./DMAcc, like "
						+ replaceCommand.getNewData().getKey());
				return false;
			}
		}
		GetCommand[] getCommands = mTaskRecorder.getGetCommands();
		for (GetCommand getCommand : getCommands) {
			if (!getCommand.getKey().startsWith("./DMAcc")
					&& !getCommand.getKey().startsWith("./DevInfo")) {
				LogExt.d(TAG, "there's get command other than ./DMAcc and ./DevInfo, like "
						+ getCommand.getKey());
				return false;
			}
		}
		// Reached only when no Exec was recorded and every Replace and Get key matched the allowed
		// prefixes.
		return true;
	}

}
