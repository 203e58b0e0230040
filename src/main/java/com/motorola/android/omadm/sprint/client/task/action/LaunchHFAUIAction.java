/*
 * Launches HFAActivity through LaunchUIAction: it enables the component, fires the Home intent and
 * waits for the ready signal, retrying if needed.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.ui.HFAActivity;

/**
 * The action that will launch the {@link HFAActivity}.
 */
public class LaunchHFAUIAction extends LaunchUIAction {

	private static final String TAG = Utils.getShortClassName(LaunchHFAUIAction.class);

	public LaunchHFAUIAction(final Context context) {
		super(context, HFAActivity.class);
	}

}
