/*
 * Acquires a partial wake lock, which keeps the CPU running, and hands it out through getWakeLock;
 * this class never releases the lock itself.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;
import android.os.PowerManager;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;

/**
 * The action that will acquire an PARTIAL_WAKE_LOCK.
 * 
 */
public class AcquireWakeLockAction extends AbstractAction {

	private static final String TAG = Utils.getShortClassName(AcquireWakeLockAction.class);

	/**
	 * Null until execute runs; each execute call creates and acquires a new lock and replaces the
	 * reference to any earlier one.
	 */
	private PowerManager.WakeLock mWakeLock;

	public AcquireWakeLockAction(final Context context) {
		super(context);
	}

	@Override
	public void execute() {
		LogExt.logEnterMethod(TAG);
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		mWakeLock.acquire();
	}

	public PowerManager.WakeLock getWakeLock() {
		LogExt.logEnterMethod(TAG);
		return mWakeLock;
	}
}
