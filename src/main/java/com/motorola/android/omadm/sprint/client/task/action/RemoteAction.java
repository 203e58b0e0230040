/*
 * Carries out the remote commands in the notification result held by an
 * OMADMStopNotificationAction, through SystemUtils. RTN excludes the other commands; otherwise
 * block data and reboot can both run, in that order. When a reboot or RTN is due, the running task
 * is finished first through the dispatcher helper, which must be supplied by
 * setTaskDispatcherHelper beforehand.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.client.task.TaskDispatcherHelper;
import com.motorola.android.omadm.common.externalinterface.dataservice.NotificationResult;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.base.TaskCancelException;
import com.motorola.android.omadm.sprint.client.task.base.TaskErrorException;
import com.motorola.android.omadm.sprint.client.util.SystemUtils;

public class RemoteAction extends AbstractAction {

	private static final String TAG = Utils.getShortClassName(RemoteAction.class);
	private OMADMStopNotificationAction mOMADMStopNotificationAction;
	/**
	 * Cached by execute; needReboot() reads it, so it only answers after execute has run.
	 */
	private NotificationResult mNotificationResult;
	private TaskDispatcherHelper mTaskDispatcherHelper;

	public RemoteAction(Context context, OMADMStopNotificationAction omadmStopNotificationAction) {
		super(context);
		ArgumentUtils.checkForNull(omadmStopNotificationAction);

		mOMADMStopNotificationAction = omadmStopNotificationAction;
	}

	@Override
	public void execute() throws TaskErrorException, TaskCancelException {
		LogExt.logEnterMethod(TAG);
		
		mNotificationResult = mOMADMStopNotificationAction.getNotificationResult();
		
		// Remote reboot or RTN ends the running task before the device command is issued.
		if (needReboot()) {
			mTaskDispatcherHelper.finishRunningTaskAndStop();
		}

		// RTN is checked first; for example, a result asking for RTN and block data only performs
		// RTN.
		if (mNotificationResult.needRemoteRTN()) {
			new SystemUtils(mContext).doRTN();
		} else {
			if (mNotificationResult.needRemoteBlockData()) {
				new SystemUtils(mContext).doBlockData();
			}
			
			if(mNotificationResult.needRemoteReboot()) {
				new SystemUtils(mContext).doReboot();
			}
		}
	}

	public boolean needReboot() {
		LogExt.logEnterMethod(TAG);

		return mNotificationResult.needRemoteReboot() || mNotificationResult.needRemoteRTN();
	}

	public void setTaskDispatcherHelper(TaskDispatcherHelper taskDispatcherHelper) {
		LogExt.logEnterMethod(TAG);

		mTaskDispatcherHelper = taskDispatcherHelper;
	}
}
