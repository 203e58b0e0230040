package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.sprint.client.task.ui.CIPRLActivity;

/**
 * The action that will disable CIPRL UI
 */
public class DisableCIPRLUIAction extends DisableUIAction {

	/**
	 * Disables CIPRLActivity and, as the base does, clears the HFA running flag.
	 */
	public DisableCIPRLUIAction(final Context context) {
		super(context, CIPRLActivity.class);
	}
}
