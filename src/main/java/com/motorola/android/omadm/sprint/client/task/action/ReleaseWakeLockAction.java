/*
 * Releases the wake lock held by the paired AcquireWakeLockAction. When that action holds no lock,
 * for example because it has not run, nothing is done.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;
import android.os.PowerManager;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;

public class ReleaseWakeLockAction extends AbstractAction {

	private static final String TAG = Utils.getShortClassName(ReleaseWakeLockAction.class);
	private AcquireWakeLockAction mAcquireWakeLockAction;

	public ReleaseWakeLockAction(Context context, AcquireWakeLockAction acquireWakeLockAction) {
		super(context);
		ArgumentUtils.checkForNull(acquireWakeLockAction);

		mAcquireWakeLockAction = acquireWakeLockAction;
	}

	@Override
	public void execute() {
		LogExt.logEnterMethod(TAG);

		PowerManager.WakeLock wakeLock = mAcquireWakeLockAction.getWakeLock();

		if (wakeLock != null) {
			// Each execute releases once, so it is meant to pair with exactly one acquire.
			wakeLock.release();
		}
	}
}
