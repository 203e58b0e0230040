package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Intent;

import com.motorola.android.omadm.sprint.client.task.base.SessionType;
import com.motorola.android.omadm.sprint.client.task.base.TaskCancelException;
import com.motorola.android.omadm.sprint.client.task.base.TaskErrorException;

/**
 * The root action that provides fundamental definition for the execute flow.
 */
public interface Action {
	/**
	 * Executes this action.
	 * 
	 * @throws TaskErrorException
	 * @throws TaskCancelException
	 */
	void execute() throws TaskErrorException, TaskCancelException;

	/**
	 * Pass the internal intent to the action.
	 * 
	 * @param intent
	 */
	void notify(Intent intent);

	/**
	 * Set the session type to this action.
	 * 
	 * @param sessionType
	 */
	void setSessionType(SessionType sessionType);
	
	/**
	 * Get the session type of this action.
	 * 
	 * @return the session type
	 */
	SessionType getSessionType();
}
