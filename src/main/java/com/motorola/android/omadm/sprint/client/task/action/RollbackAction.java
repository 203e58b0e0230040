/*
 * Undoes a task's recorded replace commands by writing each command's original data back through a
 * DataProviderAdapter on the content resolver. The commands come from the TaskRecorder in the
 * order it returns them. The first failed write throws a RuntimeException; commands before it stay
 * restored and commands after it are not tried.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.client.task.recorder.command.ReplaceCommand;
import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.dataservice.DataProviderAdapter;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;

public class RollbackAction extends AbstractAction {

	private static final String TAG = Utils.getShortClassName(RollbackAction.class);
	private TaskRecorder mTaskRecorder;

	public RollbackAction(Context context, TaskRecorder taskRecorder) {
		super(context);
		ArgumentUtils.checkForNull(taskRecorder);

		mTaskRecorder = taskRecorder;
	}

	@Override
	public void execute() {
		LogExt.logEnterMethod(TAG);

		ReplaceCommand[] replaceCommands = mTaskRecorder.getReplaceCommands();

		LogExt.d(TAG, "prepare rollback " + replaceCommands.length + " replace command(s)");

		DataProviderAdapter dataAdapter = new DataProviderAdapter(mContext.getContentResolver());

		// An empty array leaves nothing to restore, and execute returns after the log line.
		for (ReplaceCommand replaceCommand : replaceCommands) {
			Data data = replaceCommand.getOriginalData();
			if (!dataAdapter.replace(data)) {
				throw new RuntimeException("replace " + data + " unsuccessfully");
			} else {
				LogExt.d(TAG, "replace " + data + " successfully");
			}
		}
	}
}
