/*
 * Base for client-initiated sessions: each subclass fixes an alert type string, and triggerSession
 * asks the engine to start a client-initiated session with that alert type and the session id held
 * by the parent class. A pending cancel stops the session from being started.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.TaskListenerManager;
import com.motorola.android.omadm.sprint.client.task.base.SessionType;

/**
 * The base action for the user initiated session.
 */
public abstract class CIAction extends OMADMSessionAction {

	private static final String TAG = Utils.getShortClassName(CIAction.class);

	/**
	 * Alert type sent to the engine when the session starts; set once, by the constructor.
	 */
	protected String mAlertType;

	public CIAction(final Context context, final String taskId, final String alertType,
			final SessionType sessionType, final Engine engine,
			final TaskListenerManager taskListenerManager,
			final PrepareNetworkAction prepareNetworkAction, final TaskRecorder taskRecorder,
			final RollbackAction rollbackAction, final UpdateOverlayAction updateOverlayAction) {
		super(context, taskId, sessionType, engine, taskListenerManager, prepareNetworkAction,
				taskRecorder, rollbackAction, updateOverlayAction);
		mAlertType = alertType;
	}

	@Override
	protected void triggerSession() {
		LogExt.logEnterMethod(TAG);
		// Holding this action's monitor makes the cancel check, the engine call and the triggered
		// flag one step for any other code that synchronizes on this action.
		synchronized (this) {
			// If a cancel is pending, no session is started and mSessionTriggered keeps its
			// previous value.
			if (!mCancelEventLogger.needCancel()) {
				LogExt.d(TAG, "begin to trigger session");
				mEngine.triggerClientInitiatedSession(mAlertType, mSessionId);
				mSessionTriggered = true;
			}
		}
	}

}
