package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.sprint.client.task.ui.NIActivity;

/**
 * The action that will disable {@link NIActivity}.
 */
public class DisableNIUIAction extends DisableUIAction {

	/**
	 * Disables NIActivity and, as the base does, clears the HFA running flag.
	 */
	public DisableNIUIAction(Context context) {
		super(context, NIActivity.class);
	}
}
