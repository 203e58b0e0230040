/*
 * A cleanup step that calls recover() on the same PrepareNetworkAction instance used to bring up
 * the network. This stops that instance's refresh thread and releases the mobile feature it
 * requested.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;

public class RecoverNetworkAction extends AbstractAction {

	private static final String TAG = Utils.getShortClassName(RecoverNetworkAction.class);
	private PrepareNetworkAction mPrepareAction;

	public RecoverNetworkAction(Context context, PrepareNetworkAction prepareAction) {
		super(context);
		ArgumentUtils.checkForNull(prepareAction);

		mPrepareAction = prepareAction;
	}

	@Override
	public void execute() {
		LogExt.logEnterMethod(TAG);
		mPrepareAction.recover();
	}
}
