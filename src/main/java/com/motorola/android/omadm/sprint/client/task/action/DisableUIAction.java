/*
 * Disables one activity component and then clears the HFA running flag. This is the reverse of
 * LaunchUIAction, which enables the component and sets the same flag.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.ComponentHelper;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.util.ClientUtils;

/**
 * The action that will disable the specific Activity. <br>
 * 
 */
public class DisableUIAction extends AbstractAction {

	private static final String TAG = Utils.getShortClassName(DisableUIAction.class);

	/**
	 * Activity class handed to the component helper; the constructor requires it to be non-null.
	 */
	private Class mUIClass;

	public DisableUIAction(final Context context, final Class uiClass) {
		super(context);
		ArgumentUtils.checkForNull(uiClass);
		mUIClass = uiClass;
	}

	@Override
	public void execute() {
		LogExt.logEnterMethod(TAG);
		ComponentHelper.disableComponent(mContext, mUIClass);
		// The flag is cleared whichever activity is disabled, just as LaunchUIAction sets it for
		// every launch.
		ClientUtils.setHfaRunningFlag(mContext, false);
	}

}
