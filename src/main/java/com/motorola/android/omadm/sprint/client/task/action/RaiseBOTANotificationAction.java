/*
 * Chooses the BOTA follow-up from the notification result held by an OMADMStopNotificationAction.
 * That action must already have produced a result, or execute throws a RuntimeException. Reboot,
 * factory data reset or clear only register BOTA; RTN or SCRTN do nothing; any other result starts
 * BOTA after a delay of 5.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.externalinterface.dataservice.NotificationResult;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.base.TaskCancelException;
import com.motorola.android.omadm.sprint.client.task.base.TaskErrorException;
import com.motorola.android.omadm.sprint.internalshare.BOTAHelper;

public class RaiseBOTANotificationAction extends AbstractAction {

	private static final String TAG = Utils.getShortClassName(RaiseBOTANotificationAction.class);
	private OMADMStopNotificationAction mOMADMStopNotificationAction;

	public RaiseBOTANotificationAction(Context context, OMADMStopNotificationAction omadmStopNotificationAction) {
		super(context);
		ArgumentUtils.checkForNull(omadmStopNotificationAction);

		mOMADMStopNotificationAction = omadmStopNotificationAction;
	}

	@Override
	public void execute() throws TaskErrorException, TaskCancelException {
		LogExt.logEnterMethod(TAG);
		
		NotificationResult notificationResult = mOMADMStopNotificationAction.getNotificationResult();
		if (notificationResult == null) {
			throw new RuntimeException("notification result is null");
		}
		
		// The checks run in order, so a result asking for both reboot and RTN is handled as a
		// reboot and BOTA is registered.
		if (notificationResult.needReboot() || notificationResult.needFDR() || notificationResult.needCLEAR() ) {
			BOTAHelper.register();
		} else if (notificationResult.needRTN() || notificationResult.needSCRTN()) {
			//DO NOTHING
		}else{
			BOTAHelper.startWithDelay(mContext, 5);
		}
	}
}
