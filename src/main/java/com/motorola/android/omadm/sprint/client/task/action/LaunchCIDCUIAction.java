package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.sprint.client.task.ui.CIDCActivity;

/**
 * The action that will launch the {@link CIDCActivity}. <br>
 */
public class LaunchCIDCUIAction extends LaunchUIAction {

	/**
	 * Launches CIDCActivity through the base Home intent flow, with its retries.
	 */
	public LaunchCIDCUIAction(final Context context) {
		super(context, CIDCActivity.class);
	}

}
