/*
 * Brings a given activity to the screen by enabling its component and firing the Home intent, then
 * blocks the calling thread until the activity reports that it is ready. The ready report arrives
 * as an intent with action ACTION_UI_READY passed to notify, which sets a flag and wakes the
 * waiting thread. Each wait lasts up to 10 seconds, and after two relaunches without a reply the
 * action fails with error 1004, so one execute can block for about 30 seconds.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;
import android.content.Intent;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.ComponentHelper;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.base.TaskErrorException;
import com.motorola.android.omadm.sprint.client.util.ClientUtils;

/**
 * The action that will launch the specific activity. <br>
 * This action uses the "Home" intent to launch the activity.
 * 
 */
public class LaunchUIAction extends AbstractAction {

	private static final String TAG = Utils.getShortClassName(LaunchUIAction.class);

	private Class mUIClass;

	/**
	 * Volatile because notify is expected on a different thread from the waiter. It is set before
	 * the lock is taken, so a waiter that has not yet reached its check sees it and skips the
	 * wait.
	 */
	private volatile boolean mNotified;

	/**
	 * Number of relaunches made during the current execute; it goes back to 0 on success and on
	 * final failure.
	 */
	private int mRetryTimes = 0;

	public LaunchUIAction(final Context context, final Class uiClass) {
		super(context);
		ArgumentUtils.checkForNull(uiClass);
		mUIClass = uiClass;
	}

	@Override
	public void execute() throws TaskErrorException {
		LogExt.logEnterMethod(TAG);
		// The running flag is set before anything else; DisableUIAction clears it.
		ClientUtils.setHfaRunningFlag(mContext, true);
		mRetryTimes = 0;
		// Clearing the flag here keeps a ready signal left over from an earlier execute from
		// counting for this launch.
		mNotified = false;
		enableActivity();
		launchActivity();
		waitForActivityFeedback();
	}

	protected void enableActivity() {
		LogExt.logEnterMethod(TAG);
		ComponentHelper.enableComponent(mContext, mUIClass);
	}

	protected void launchActivity() {
		LogExt.logEnterMethod(TAG);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// An activity started from a Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	protected void waitForActivityFeedback() throws TaskErrorException {
		LogExt.logEnterMethod(TAG);
		synchronized (this) {
			try {
				// The flag is checked under the monitor, so a ready signal sent before this point
				// means the thread never waits.
				if (!mNotified) {
					LogExt.d(TAG, "begin to wait");
					// The wait ends on notify, on the timeout or spuriously; every case is sorted
					// out by checking mNotified again below.
					this.wait(10000L);
					LogExt.d(TAG, "finish wait");
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// If the Activity has not reported ready, launch it again.
		// Max times of retrying is 2.
		if (!mNotified) {
			// Trace: the first wait times out with a count of 0, so the activity is relaunched and
			// the count becomes 1. After the second timeout it becomes 2, and the third timeout
			// fails, so the activity is launched three times in all.
			if (mRetryTimes < 2) {
				LogExt.d(TAG, "Not notified by ACTION_UI_READY in 10 seconds, retry!");
				mRetryTimes++;
				launchActivity();
				// Recursion is at most three levels deep, because the count stops it.
				waitForActivityFeedback();
			} else {
				LogExt.e(TAG, "Not notified by ACTION_UI_READY for 2 retires!");
				mRetryTimes = 0;
				throw new TaskErrorException(mSessionType, 1004);
			}
		} else {
			mRetryTimes = 0;
		}
	}

	@Override
	public void notify(final Intent intent) {
		LogExt.logEnterMethod(TAG);
		super.notify(intent);
		// Only this action string counts as the ready signal; other intents just pass through the
		// base checks.
		if ("ACTION_UI_READY".equals(intent.getAction())) {
			mNotified = true;
			synchronized (this) {
				// Wakes one thread that is waiting on this action in waitForActivityFeedback.
				this.notify();
			}
		}
	}

}
