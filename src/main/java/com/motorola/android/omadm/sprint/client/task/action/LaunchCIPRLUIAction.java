package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.sprint.client.task.ui.CIPRLActivity;

/**
 * The action that will launch CIPRL UI.
 */
public class LaunchCIPRLUIAction extends LaunchUIAction {

	/**
	 * Launches CIPRLActivity through the base Home intent flow and wait.
	 */
	public LaunchCIPRLUIAction(final Context context) {
		super(context, CIPRLActivity.class);
	}

}
