/*
 * Applies recorded replace commands to the overlay data. execute reads every ReplaceCommand from
 * the TaskRecorder and passes the new data of each command whose result is true to an
 * OverlayDataProviderAdapter built on the context's content resolver. The first failed replace
 * aborts with a RuntimeException, and replacements made before it stay applied.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.client.task.recorder.command.ReplaceCommand;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.externalinterface.overlay.OverlayDataProviderAdapter;

public class UpdateOverlayAction extends AbstractAction {
    private static final String TAG = Utils.getShortClassName(UpdateOverlayAction.class);

    private TaskRecorder mTaskRecorder;
    private OverlayDataProviderAdapter mOverlayAdapter;
    
    public UpdateOverlayAction(Context context, TaskRecorder recorder) {
        super(context);
        ArgumentUtils.checkForNull(recorder);
        mTaskRecorder = recorder;
        mOverlayAdapter = new OverlayDataProviderAdapter(context.getContentResolver());
    }

    @Override
    public void execute() {
        LogExt.logEnterMethod(TAG);

        ReplaceCommand[] replaceCommands = mTaskRecorder.getReplaceCommands();
        for (ReplaceCommand command : replaceCommands) {
            // getResult is a Boolean; a null or false result means the command is skipped, and the
            // null check keeps the unboxing from throwing a NullPointerException.
            if (command.getResult() != null && command.getResult()) {
                if (!mOverlayAdapter.replace(command.getNewData())) {
                    throw new RuntimeException("fail to replace overlay " + command.getNewData());
                } else {
                    LogExt.d(TAG, "replace overlay " + command.getNewData() + " successfully");
                }
            }
        }
    }
}
