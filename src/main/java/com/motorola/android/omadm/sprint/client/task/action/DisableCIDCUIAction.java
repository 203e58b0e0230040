package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.sprint.client.task.ui.CIDCActivity;

/**
 * The action that will disable the {@link CIDCActivity}.
 */
public class DisableCIDCUIAction extends DisableUIAction {

	/**
	 * Disables CIDCActivity. Like every DisableUIAction, it also clears the HFA running flag.
	 */
	public DisableCIDCUIAction(Context context) {
		super(context, CIDCActivity.class);
	}
}
