/*
 * Disables the HFAActivity component through DisableUIAction, which also clears the HFA running
 * flag, so this class adds nothing but the choice of activity class.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.ui.HFAActivity;

/**
 * The action that will disable the {@link HFAActivity}.
 */
public class DisableHFAUIAction extends DisableUIAction {

	private static final String TAG = Utils.getShortClassName(DisableHFAUIAction.class);

	public DisableHFAUIAction(Context context) {
		super(context, HFAActivity.class);
	}
}
