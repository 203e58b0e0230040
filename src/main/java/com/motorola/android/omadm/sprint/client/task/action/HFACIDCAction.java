/*
 * A device configuration session that can run more than once within one task. Each run gets a new
 * session id from a counter. reset clears the parent's per-session state so that the next run of
 * execute starts clean.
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
 * The specific CIDC action for HFA. <br>
 */
public class HFACIDCAction extends CIDCAction {

	private static final String TAG = Utils.getShortClassName(HFACIDCAction.class);

	/**
	 * Task id saved from the first id request so that reset can build later ids without it.
	 */
	private String mTaskId;

	/**
	 * Counter appended to each id. It is incremented after use, so successive ids end in _0, _1,
	 * _2 and so on.
	 */
	private int mIndex;

	public HFACIDCAction(final Context context, final String taskId, final Engine engine,
			final TaskListenerManager taskListenerManager,
			final PrepareNetworkAction prepareNetworkAction, final TaskRecorder taskRecorder,
			final RollbackAction rollbackAction, final UpdateOverlayAction updateOverlayAction) {
		super(context, taskId, "org.openmobilealliance.dm.deviceconfiguration.hfa", 
				SessionType.HFA_CIDC, engine,
				taskListenerManager, prepareNetworkAction, taskRecorder, rollbackAction, updateOverlayAction);
	}

	@Override
	protected String generateSessionId(String taskId) {
		// The task id must be stored before the no-argument overload runs, because that overload
		// reads only the field.
		mTaskId = taskId;
		return generateSessionId();
	}

	private String generateSessionId() {
		return mTaskId + "_hfa_cidc_" + mIndex++;
	}

	/**
	 * Since CIDC can be triggered multiple time, it's needed to reset the session
	 * after each session is finished.
	 */
	public void reset() {
		LogExt.logEnterMethod(TAG);
		// These are the parent's per-session fields; any value left set would carry the previous
		// run's state into the next one.
		mSessionTriggered = false;
		mSessionResultNotified = false;
		mSessionState = null;
		mEngineError = 0;
		// Draws the next number from the counter; with task id "t", if the first id ended in _0,
		// the id after one reset ends in _1.
		mSessionId = generateSessionId();

	}
}
