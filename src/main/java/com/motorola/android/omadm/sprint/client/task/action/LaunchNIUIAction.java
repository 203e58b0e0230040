/*
 * Launches the network-initiated session activity the same way LaunchUIAction does, and adds the
 * UI mode chosen by setUIMode to the launch intent as a string extra.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;
import android.content.Intent;

import com.motorola.android.omadm.common.client.nia.NIAParser;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.ui.NIActivity;

/**
 * The action class that will launch the Network Initiated session UI ({@link NIActivity}).
 */
public class LaunchNIUIAction extends LaunchUIAction {
	private static final String TAG = Utils.getShortClassName(LaunchNIUIAction.class);

	/**
	 * Must be set through setUIMode before execute, because launchActivity calls toString on it
	 * and a null value would throw.
	 */
	private NIAParser.UI_MODE_TYPE mUIMode;

	public LaunchNIUIAction(final Context context) {
		super(context, NIActivity.class);
	}

	public void setUIMode(final NIAParser.UI_MODE_TYPE uimode) {
		mUIMode = uimode;
	}

	@Override
	protected void launchActivity() {
		LogExt.logEnterMethod(TAG);
		LogExt.d(TAG, "UI mode is " + mUIMode);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This line is the only difference from the parent's intent; the parent's retries also
		// call this override, so every relaunch carries the same mode.
		intent.putExtra("UI_MODE", mUIMode.toString());
		mContext.startActivity(intent);
	}
}
