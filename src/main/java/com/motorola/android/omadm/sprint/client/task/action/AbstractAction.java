/*
 * Base for the task actions: it keeps the Context given at construction, an optional cancel-event
 * logger and the current session type. Its notify only checks and logs the incoming intent, so a
 * subclass that reacts to intents overrides notify and calls this version first.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;
import android.content.Intent;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.base.CancelEventLogger;
import com.motorola.android.omadm.sprint.client.task.base.SessionType;

/**
 * The action class that provide some common functions.
 */
public abstract class AbstractAction implements Action {

	private static final String TAG = Utils.getShortClassName(AbstractAction.class);

	protected Context mContext;

	/**
	 * Set through setCancelEventLogger; CIAction calls needCancel on it without a null check, so
	 * it must be set before such a subclass triggers its session.
	 */
	protected CancelEventLogger mCancelEventLogger;

	/**
	 * The current session type of this action.
	 */
	protected SessionType mSessionType;

	/**
	 * The context must not be null; every subclass reaches it through mContext.
	 */
	public AbstractAction(final Context context) {
		ArgumentUtils.checkForNull(context);
		mContext = context;
	}

	/**
	 * Passes the intent and its action string through the argument checks, then logs it; it stores
	 * nothing.
	 */
	public void notify(final Intent intent) {
		ArgumentUtils.checkForNull(intent);
		ArgumentUtils.checkForContent(intent.getAction());
		LogExt.logEnterMethod(TAG, intent.toString());
	}

	public void setCancelEventLogger(CancelEventLogger cancelEventLogger) {
		LogExt.logEnterMethod(TAG);
		mCancelEventLogger = cancelEventLogger;
	}

	/**
	 * sessionType must not be null, because its toString is logged before it is stored.
	 */
	public void setSessionType(SessionType sessionType) {
		LogExt.logEnterMethod(TAG, sessionType.toString());
		mSessionType = sessionType;
	}

	public SessionType getSessionType() {
		return mSessionType;
	}

}
