/*
 * Decides whether a failed step is retried. update() must be called first with the retry number
 * and the error; it rethrows the error once the retries are used up. execute rethrows any error
 * except authentication or 1005. For those two it reports a TaskStateImpl to the listeners and
 * blocks until a cancel, activate or retry intent arrives through notify(Intent).
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;
import android.content.Intent;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.TaskListenerManager;
import com.motorola.android.omadm.sprint.client.task.base.TaskCancelException;
import com.motorola.android.omadm.sprint.client.task.base.TaskErrorException;
import com.motorola.android.omadm.sprint.client.task.base.TaskStateImpl;
import com.renbevex.android.RbException;

public class RetryAction extends AbstractAction {

	private static final String TAG = Utils.getShortClassName(RetryAction.class);
	/**
	 * Set by an activate intent and never cleared, so every later wait ends at once as a cancel.
	 */
	private boolean mNeedActivate;
	private TaskListenerManager mTaskListenerManager;
	private int mRetryNo;
	private TaskErrorException mLastError;
	private int mTotalRetryNumber;
	private int mRetryInterval;
	/**
	 * Set by a retry intent and cleared when that retry is taken, so each intent allows one retry.
	 */
	private boolean mNeedRetry;

	public RetryAction(Context context, TaskListenerManager taskListenerManager, int totalRetryNumber, int retryInterval) {
		super(context);
		ArgumentUtils.checkForNull(taskListenerManager);
		ArgumentUtils.checkNonNegativeInteger(totalRetryNumber);
		ArgumentUtils.checkNonNegativeInteger(retryInterval);

		mTaskListenerManager = taskListenerManager;
		mTotalRetryNumber = totalRetryNumber;
		mRetryInterval = retryInterval;
	}

	@Override
	public void execute() throws TaskErrorException, TaskCancelException {
		LogExt.logEnterMethod(TAG);

		// mLastError is null until update() has been called.
		if (mLastError.getErrorNumber() == RbException.VdmError.AUTHENTICATION.val
				|| mLastError.getErrorNumber() == 1005) {
			mTaskListenerManager.notifyAllListener(new TaskStateImpl(mSessionType, mLastError.getErrorNumber(), mRetryNo, mTotalRetryNumber,
					mRetryInterval));

			waitForRetry();
		} else {
			throw mLastError;
		}
	}

	private void waitForRetry() throws TaskCancelException {
		LogExt.logEnterMethod(TAG);

		synchronized (this) {
			try {
				// The wait is skipped if an intent has already arrived. It has no timeout, so only
				// notify(Intent) ends it.
				if (!mCancelEventLogger.needCancel() && !mNeedActivate && !mNeedRetry) {
					wait();
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}

		// Cancel takes priority over retry, and retry over activate. A retry returns normally, so
		// the step runs again. Activate throws TaskCancelException with false instead.
		if (mCancelEventLogger.needCancel()) {
			throw new TaskCancelException(mSessionType);
		} else if (mNeedRetry) {
			mNeedRetry = false;
		} else if (mNeedActivate) {
			throw new TaskCancelException(mSessionType, false);
		}
	}

	public void update(int retryNo, TaskErrorException lastError) throws TaskErrorException {
		LogExt.logEnterMethod(TAG);

		// For example, with a total of 3, retry numbers up to 3 are stored and 4 rethrows
		// lastError; a total of 0 means the first retry is already refused.
		if (retryNo <= mTotalRetryNumber) {
			mRetryNo = retryNo;
			mLastError = lastError;
		} else {
			throw lastError;
		}
	}
	
	@Override
	public void notify(Intent intent) {
		LogExt.logEnterMethod(TAG);
		
		super.notify(intent);
		
		if ("ACTION_CANCEL".equals(intent.getAction())) {
			notifyIt();
		} else if ("ACTION_ACTIVATE".equals(intent.getAction())) {
			// The flag is set before notifyIt(), so the woken thread sees why it woke.
			mNeedActivate = true;
			notifyIt();
		} else if (("ACTION_RETRY".equals(intent.getAction()))) {
			mNeedRetry = true;
			notifyIt();
		}
	}

	private void notifyIt() {
		synchronized (this) {
			notify();
		}
	}
}
